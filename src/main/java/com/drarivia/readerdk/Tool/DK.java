/*
 * Shared integer status codes for reader operations, together with card presence states and device
 * error values; callers compare results against them, and RETURN_SUCCESS (0) means success.
 */
package com.drarivia.readerdk.Tool;

public class DK 
{
	
	public final static int RETURN_SUCCESS         = 0;
	public final static int RETURN_ERROR           = 0xFF01;
	public final static int TRANS_RETURN_ERROR	   = 0xF001; // 61441
	public final static int BUFFER_NOT_ENOUGH	   = 0xF002; // 61442
	/**
	 * NOMROEDATA and READER_NOT_SUPPORT share the value 0xF003, so a check against either also
	 * matches the other.
	 */
	public final static int NOMROEDATA 		       = 0xF003; // 61443
	public final static int READER_NOT_SUPPORT 		  = 0xF003; // 61443
	public final static int TIMEOUT 		       = 0xF004; // 61444
	public final static int CARD_PRESENT		   = 0x0001;
    public final static int CARD_UNKNOWN		   = 0x0002;
    public final static int CARD_ABSENT 		   = 0x0003;
    
    public final static int ERROR_RECEIVE_LRC = 0xF0;
    
    public final static int IFD_COMMUNICATION_ERROR = 0x264;
    public final static int PROTO_NOT_SUPPORT = 0x001;
    public final static int IFD_NOT_SUPPORTED = 0x266;
    
    public final static int CARD_STATUS = 0xE001;

}
