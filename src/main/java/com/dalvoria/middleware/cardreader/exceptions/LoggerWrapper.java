package com.dalvoria.middleware.cardreader.exceptions;

/**
 *  Class: LoggerWrapper
 *
 *  Description: Prints method entry/exit, error and info messages to standard output.
 *  	The log methods and error(Throwable) do nothing.
 *
 *  Methods:
 *      public synchronized static void log(int priority, String msg)
 *      public synchronized static void log(int priority, String msg, long code)
 *      public synchronized static void log(int priority, Throwable throwable)
 *
 *      public synchronized static void entering(String className, String methodName)
 *      public synchronized static void exiting(String className, String methodName)
 *      public synchronized static void entering(String className, String methodName, String paramTypes)
 *		private synchronized static void exiting(String className, String methodName, String paramTypes)
 *
 *
 *		public 	   static void error(String message)
 *		public 	   static void error(Throwable e)
 *		public 	   static void info(String message)
 *
 **/
public class LoggerWrapper
{
	/**
	 * The two-argument forms pass an empty paramTypes; the three-argument forms ignore it and
	 * print only class and method.
	 */
	public synchronized static void entering(String className, String methodName)
	{
		entering(className, methodName, "");
	}
	
	public synchronized static void exiting(String className, String methodName)
	{
		exiting(className, methodName, "");
	}
	
	
	
	
	/**
	 * Static synchronized methods share the LoggerWrapper class lock, so lines from entering and
	 * exiting do not interleave; error and info take no lock.
	 */
	public synchronized static void entering(String className, String methodName, String paramTypes)
	{
		System.out.println(className + " : " + methodName);
	}
	
	/**
	 * Private, so callers reach it only through the two-argument exiting.
	 */
	private synchronized static void exiting(String className, String methodName, String paramTypes)
	{
		 System.out.println(className + " : " + methodName);
	}
	
	
	public synchronized static void log(int priority, String msg)
	{
	
	}
	
	public synchronized static void log(int priority, String msg, long code)
	{
	
	}
	
	public synchronized static void log(int priority, Throwable throwable)
	{
	
	}
	
	public static void error(String message)
	{
		System.out.println(message);
	}
	
	public static void error(Throwable e)
	{
		
	}
	
	public static void info(String message)
	{
		System.out.println(message);
	}
}
