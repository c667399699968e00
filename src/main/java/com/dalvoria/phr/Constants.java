/*
 * Two mutable static ints, both starting at zero, shared process-wide.
 */
package com.dalvoria.phr;

public class Constants {
	public static int loggedIn = 0;
	public static int flag = 0;
}
