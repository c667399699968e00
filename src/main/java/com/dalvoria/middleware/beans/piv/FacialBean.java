package com.dalvoria.middleware.beans.piv;

/**
 * A facial image read from a card, with its details.
 */
public class FacialBean {
}
