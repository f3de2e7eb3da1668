package com.jaltatia.mgmt.trust.tmconsole.exceptions;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Root class of the exceptions of the <i>Trust Management Console (TMC)</i>.
 * <p>
 * Framework code should throw subclasses of {@link TMConsoleException}.
 */
public class TMConsoleException extends Exception
{
	/**
	 * SUID
	 */
	private static final long  serialVersionUID	= 1L;

	/**
	 * List of aggregated Exceptions
	 */
	private Collection<Throwable> exceptions;

	/**
	 * Constructor.
	 *
	 */
	public TMConsoleException()
	{
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param a_Message
	 */
	public TMConsoleException(String a_Message)
	{
		super(a_Message);
	}

	/**
	 * Constructor.
	 *
	 * @param a_Message
	 * @param a_Throwable
	 */
	public TMConsoleException(String a_Message, Throwable a_Throwable)
	{
		super(a_Message, a_Throwable);
	}

	/**
	 * Constructor.
	 *
	 * @param a_Throwable
	 */
	public TMConsoleException(Throwable a_Throwable)
	{
		super(a_Throwable);
	}

	/**
	 * Placeholder for exception description.
	 *
	 * @return the result of the method {@link #getMessage() getMessage()}
	 * @deprecated Use {@link #getMessage()} instead
	 */
	@Deprecated
	public String getExceptionDescription()
	{
		return getMessage();
	}

	/**
	 * Adds an exception to the aggregated exceptions
	 *
	 * @param e
	 *        Throwable to add
	 */
	@Deprecated
	public void addException(Throwable e)
	{
		// The aggregate list is created lazily on the first add, so it stays null until then;
		// getAggregatedExceptions treats that null as nothing added.
		if (exceptions == null)
		{
			exceptions = new ArrayList<Throwable>();
		}
		// Duplicates and null entries are kept, since nothing is checked before adding.
		exceptions.add(e);
	}

	/**
	 * Returns the aggregated issues. If there are no aggregated issues, a
	 * Collection of this exception is returned.
	 *
	 * @return aggregated exceptions or this exception
	 */
	@Deprecated
	public Collection<Throwable> getAggregatedExceptions()
	{
		if (this.exceptions == null)
		{
			// With nothing aggregated, a fresh one-element list holding this exception is
			// returned, so callers can always iterate and never get null or an empty list.
			Collection<Throwable> exceptions = new ArrayList<Throwable>(1);
			exceptions.add(this);
			return (exceptions);
		}

		// The internal list itself is returned, so changes made by a caller show up in later
		// calls.
		return (this.exceptions);
	}
}
