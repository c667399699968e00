/*
 * Accepts a PIN only when its length is 1 to 8; a null PIN throws NullPointerException.
 */
package com.dalvoria.middleware.cardreader.validate;

public class PinValidator {
    public boolean validatePin(String pin){
		boolean status = false;
		status = pin.length()>8?false:true;
		status = (pin.length()==0)?false:status;
		return status;
	}
}
