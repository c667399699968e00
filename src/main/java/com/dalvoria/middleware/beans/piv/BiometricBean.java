package com.dalvoria.middleware.beans.piv;

/**
 * A fingerprint captured from a scanner.
 */
public class BiometricBean {
}
