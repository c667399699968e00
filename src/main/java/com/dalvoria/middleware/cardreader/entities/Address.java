package com.dalvoria.middleware.cardreader.entities;

/**
 * Has no fields; instances differ only by identity.
 */
public class Address
{
}
