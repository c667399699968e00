package com.dalvoria.middleware.cardreader.exceptions;

/**
 *  Class: ExceptionEntry
 *  Type: Data Object
 *
 *  Description: Holds the code, severity, message, location and digest of an error
 *
 *  Constructor:
 *  ExceptionEntry()
 *
 *  Sub Classes: None
 *
 *  Methods:
 *  void setErrorCode(int value)
 *  int getErrorCode()
 *  void setSeverity(int value)
 *  int getSeverity()
 *  void setErrorMsg(String value)
 *  String getErrorMsg()
 *  void setErrorLocation(String value)
 *  String getErrorLocation()
 *  void setErrorDigest(String value)
 *  String getErrorDigest()
 *
 *  Abstract Methods: None
 *
 **/
public class ExceptionEntry
{
	/**
	 * Fields keep their defaults: 0 for code and severity, null for the strings.
	 */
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
	
	private static final long serialVersionUID = -9060808123950774739L;
	/**
	 * Fields are declared next to their accessors; their order has no effect on behaviour.
	 */
	private int errorCode;
	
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
		// Any int is accepted; no range is checked.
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
		return errorCode;
	}
	private int severity;
	
	/**
	 *  Method: setSeverity
	 *  @param		int, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setSeverity(int value)
	{
		// Severity is stored as given; no scale is enforced here.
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
	private String errorMsg;
	
	/**
	 *  Method: setErrorMsg
	 *  @param		String, value
	 *  @return		void
	 *  @exception	None
	 *  @throws		None
	 **/
	public void setErrorMsg(String value)
	{
		// Null is stored as given.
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
		// Null until setErrorMsg is called.
		return errorMsg;
	}
	private String errorLocation;
	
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
	private String errorDigest;
	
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
		// Null until setErrorDigest is called.
		return  errorDigest;
	}
	
}
