/*
 * A checked exception holding only a message; this middleware wraps card status failures and
 * library errors into it.
 */
package com.dalvoria.middleware.cardreader.entities;

/**
 * The checked exception every middleware method declares; its message tells what went wrong, with the card's
 * status word where the card refused a command.
 */
public class MiddleWareException extends Exception {

	private static final long serialVersionUID = 1L;

	public MiddleWareException(String message) {
		super(message);
	}
}
