package com.dalvoria.middleware.beans.piv;

/**
 * The user certificates read from a card.
 */
public class UserCertificates {
}
