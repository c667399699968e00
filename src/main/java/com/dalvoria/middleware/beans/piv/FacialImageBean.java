package com.dalvoria.middleware.beans.piv;

/**
 * A facial image to write to a card.
 */
public class FacialImageBean {
}
