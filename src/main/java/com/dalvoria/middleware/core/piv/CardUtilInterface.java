/*
 * Contract of four boolean operations on a card reached through a CardChannel, each of which may
 * throw MiddleWareException; implementations define what each one does.
 */
package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import javax.smartcardio.CardChannel;

public interface CardUtilInterface {

	boolean CardLock(CardChannel channel) throws MiddleWareException;

	boolean CardUnlock(CardChannel channel)throws MiddleWareException;

	boolean CardKeysVerification(CardChannel channel) throws MiddleWareException;

	boolean isCardLocked(CardChannel channel) throws MiddleWareException;

}
