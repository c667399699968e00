package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.beans.piv.DiversifiedCredentialKeys;
import com.dalvoria.middleware.beans.piv.SecureChannelBean;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;

import javax.smartcardio.CardChannel;

/**
 * Opens a secure channel to the card's security domain with the given keys.
 */
public class SecureChannel03 {

	public SecureChannel03(CredentialKeys credentialKeys, DiversifiedCredentialKeys diversifiedCredentialKeys) {
	}

	public SecureChannelBean openSecureChannel03(CardChannel channel, boolean diversified) throws MiddleWareException {
		throw new MiddleWareException("The secure channel is not available yet");
	}
}
