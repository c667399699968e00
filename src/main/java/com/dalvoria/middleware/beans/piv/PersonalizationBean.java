package com.dalvoria.middleware.beans.piv;

/**
 * The cardholder's data a card is personalized with.
 */
public class PersonalizationBean {
}
