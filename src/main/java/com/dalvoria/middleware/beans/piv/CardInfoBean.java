package com.dalvoria.middleware.beans.piv;

/**
 * What identifies a card.
 */
public class CardInfoBean {
}
