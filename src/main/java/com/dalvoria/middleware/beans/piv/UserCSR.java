package com.dalvoria.middleware.beans.piv;

/**
 * A user's certificate request made with a card key.
 */
public class UserCSR {
}
