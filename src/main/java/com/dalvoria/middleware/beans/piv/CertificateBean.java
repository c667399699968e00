package com.dalvoria.middleware.beans.piv;

/**
 * A certificate read from a card container.
 */
public class CertificateBean {
}
