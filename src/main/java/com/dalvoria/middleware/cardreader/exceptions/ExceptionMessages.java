/*
 * Constant message texts for MiddleWareException, kept in an interface so any class can use them
 * by name or by implementing it.
 */
package com.dalvoria.middleware.cardreader.exceptions;

/**
 * Messages of the MiddleWareExceptions raised in more than one place.
 */
public interface ExceptionMessages {
	public static final String NO_CARD_TERMINAL_EXCEPTION = "No card terminal found.";
	public static final String NO_CARD_EXCEPTION = "No card in the terminal.";
	public static final String USE_PHASE_COMMAND = "Error while setting the card to its use phase";
}
