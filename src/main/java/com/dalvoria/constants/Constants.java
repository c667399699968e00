/*
 * Holds mutable static fields shared program-wide: login counters, a flag, and default form
 * strings starting empty or zero.
 */
package com.dalvoria.constants;

public class Constants 
{
  public static int loggedIn=0;
  public static int login;
  public static String defFirstname="";
  public static String defLastname="";
  public static String defEmail="";
  public static String defPassword="";
  public static String defCnfpassword="";
  public static String name="";
  public static int flag=0;
}
