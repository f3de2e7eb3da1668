package com.jaltatia.mgmt.trust.tmconsole.exceptions;

/**
 * This extends the checked TMConsoleException, so it must be declared or caught like any other
 * checked exception.
 */
public class TMConsoleRuntimeException extends TMConsoleException
{
	/**
	 * SUID
	 */
	private static final long serialVersionUID	= 1L;

	/**
	 * Constructor.
	 *
	 * @deprecated Use {@link #TMConsoleRuntimeException(String)}
	 */
	@Deprecated
	public TMConsoleRuntimeException()
	{
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param a_Message
	 */
	public TMConsoleRuntimeException(String a_Message)
	{
		super(a_Message);
	}

	/**
	 * Constructor.
	 *
	 * @param a_Message
	 * @param a_Throwable
	 * @deprecated Use {@link #TMConsoleRuntimeException(String)}
	 */
	@Deprecated
	public TMConsoleRuntimeException(String a_Message, Throwable a_Throwable)
	{
		super(a_Message, a_Throwable);
	}

	/**
	 * Constructor.
	 *
	 * @param a_Throwable
	 */
	public TMConsoleRuntimeException(Throwable a_Throwable)
	{
		super(a_Throwable);
	}
}
