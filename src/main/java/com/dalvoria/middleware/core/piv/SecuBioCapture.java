package com.dalvoria.middleware.core.piv;

/**
 * Has no members, so instances carry no state or behaviour.
 */
public class SecuBioCapture {
	
}
