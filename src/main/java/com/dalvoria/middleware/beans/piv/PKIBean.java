/*
 * Declares the public class PKIBean, which has no fields or methods.
 */
package com.dalvoria.middleware.beans.piv;

public class PKIBean
{
}
