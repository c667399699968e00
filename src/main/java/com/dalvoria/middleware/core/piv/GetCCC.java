/*
 * Builds a one-byte command array in getData, which then returns null.
 */
package com.dalvoria.middleware.core.piv;

public class GetCCC {
	
	@SuppressWarnings("unused")
	byte[] getData()
	{
		byte[] command = {(byte)0xF0};
		return null;
		
	}
	
}
