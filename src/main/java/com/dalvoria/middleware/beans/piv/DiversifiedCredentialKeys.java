package com.dalvoria.middleware.beans.piv;

/**
 * Card keys diversified for one card.
 */
public class DiversifiedCredentialKeys {
}
