package com.jaltatia.mgmt.trust.tmconsole.exceptions;

/**
 * Checked exception for rejected input; only the message constructor is not deprecated, and
 * InitializeCACli turns it into return code 2.
 */
public class TMInvalidInputException extends TMConsoleException
{
	/**
	 * SUID
	 */
	private static final long serialVersionUID	= 1L;

	/**
	 * Constructor.
	 *
	 * @deprecated Use {@link #TMInvalidInputException(String)}
	 */
	@Deprecated
	public TMInvalidInputException()
	{
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param a_Message
	 */
	public TMInvalidInputException(String a_Message)
	{
		super(a_Message);
	}

	/**
	 * Constructor.
	 *
	 * @param a_Message
	 * @param a_Throwable
	 * @deprecated Use {@link #TMInvalidInputException(String)}
	 */
	@Deprecated
	public TMInvalidInputException(String a_Message, Throwable a_Throwable)
	{
		super(a_Message, a_Throwable);
	}

	/**
	 * Constructor.
	 *
	 * @param a_Throwable
	 * @deprecated Use {@link #TMInvalidInputException(String)}
	 */
	@Deprecated
	public TMInvalidInputException(Throwable a_Throwable)
	{
		super(a_Throwable);
	}
}
