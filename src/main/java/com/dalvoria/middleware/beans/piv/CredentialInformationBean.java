package com.dalvoria.middleware.beans.piv;

/**
 * A summary of the credential a card holds.
 */
public class CredentialInformationBean {
}
