package com.dalvoria.middleware.beans.piv;

/**
 * The Card Holder Unique Identifier (object 5FC102).
 */
public class ChuidBean {
}
