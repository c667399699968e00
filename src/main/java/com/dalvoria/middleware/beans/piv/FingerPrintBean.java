package com.dalvoria.middleware.beans.piv;

/**
 * Fingerprint information read from a card.
 */
public class FingerPrintBean {
}
