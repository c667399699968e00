package com.dalvoria.middleware.beans.piv;

/**
 * What a card is initialized with.
 */
public class InitializationBean {
}
