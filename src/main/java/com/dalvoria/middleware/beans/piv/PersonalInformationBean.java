package com.dalvoria.middleware.beans.piv;

/**
 * The cardholder's personal information.
 */
public class PersonalInformationBean {
}
