package com.dalvoria.middleware.beans.piv;

/**
 * The PIV containers a card holds.
 */
public class ContainerInfoBean {
}
