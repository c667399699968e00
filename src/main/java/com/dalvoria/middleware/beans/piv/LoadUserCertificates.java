package com.dalvoria.middleware.beans.piv;

/**
 * The user certificates to load into a card.
 */
public class LoadUserCertificates {
}
