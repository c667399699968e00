package com.dalvoria.middleware.cardreader.entities;

/**
 * Plain holder for error details; fields start as 0 or null and change only through the setters.
 */
public class ExceptionEntry
{
	public ExceptionEntry()
	{
	}
	
	/**
	 *  Method: ExceptionEntry
	 *
	 *  @brief
	 *  	Constructor that takes a bunch of parameters; the arguments are not stored
	 *
	 *  @param	int, errNum
	 *  @param	int, sev
	 *  @param	String, errLoc
	 *  @param	String, errMsg
	 *  @param	String, theDigest
	 **/
	public ExceptionEntry(int errNum, int sev, String errLoc, String errMsg, String theDigest)
	{
	}
	
	/**
	 *  Method: ExceptionEntry
	 *
	 *    @brief
	 *    	Constructor that takes a bunch of parameters; the arguments are not stored
	 *
	 *    @param	int, errNum
	 *    @param		int, sev
	 *    @param		String, errLoc
	 *    @param		String, errMsg
	 *    @param		String, theDigest
	 *  @param		int, adjustmentIn
	 **/
	public ExceptionEntry(int errNum, int sev, String errLoc, String errMsg, String theDigest, int adjustmentIn)
	{
	}
	/**
	 * Constructors leave these fields at their defaults, so set them explicitly after
	 * construction.
	 */
	private int errorCode;
	private int severity;
	private String errorMsg;
	private String errorLocation;
	private String errorDigest;
	/**
	 * Same value as the exceptions package class of the same name, but the two remain separate
	 * types.
	 */
	private static final long serialVersionUID = -9060808123950774739L;
	/**
	 *  Method: setErrorCode
	 *
	 *  @param		int, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setErrorCode(int value)
	{
		errorCode = value;
	}
	
	/**
	 *  Method: getErrorCode
	 *  @return		int
	 *  @exception	None
	 *  @throws		None
	 **/
	public int getErrorCode()
	{
		// Returns 0 until setErrorCode is called.
		return errorCode;
	}
	
	/**
	 *  Method: setSeverity
	 *  @param		int, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setSeverity(int value)
	{
		severity = value;
	}
	
	/**
	 *  Method: getSeverity
	 *  @return		int
	 *  @exception	None
	 *  @throws		None
	 **/
	public int getSeverity()
	{
		return severity;
	}
	
	/**
	 *  Method: setErrorMsg
	 *  @param		String, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setErrorMsg(String value)
	{
		errorMsg = value;
	}
	
	/**
	 *  Method: getErrorMsg
	 *  @return		String
	 *  @exception	None
	 *  @throws		None
	 **/
	public String getErrorMsg()
	{
		// Returns null until a message is set.
		return errorMsg;
	}
	
	/**
	 *  Method: setErrorLocation
	 *  @param		String, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setErrorLocation(String value)
	{
		errorLocation = value;
	}
	
	/**
	 *  Method: getErrorLocation
	 *  @return		String
	 *  @exception	None
	 *  @throws		None
	 **/
	public String getErrorLocation()
	{
		return errorLocation;
	}
	
	/**
	 *  Method: setErrorDigest
	 *  @param		String, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setErrorDigest(String value)
	{
		errorDigest = value;
	}
	
	/**
	 *  Method: getErrorDigest
	 *  @return		String
	 *  @exception	None
	 *  @throws		None
	 **/
	public String getErrorDigest()
	{
		return  errorDigest;
	}
	
}
