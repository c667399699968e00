/*
 * Declares the public interface PIVAPDUCommands, which has no members.
 */
package com.dalvoria.middleware.cardreader.constants;

public interface PIVAPDUCommands
{
}
