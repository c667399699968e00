package com.dalvoria.middleware.beans.piv;

/**
 * The printed information of a card (object 5FC109).
 */
public class PrintedInfoBean {
}
