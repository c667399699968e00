package com.dalvoria.middleware.beans.piv;

/**
 * A user's fingerprint templates, per finger.
 */
public class UserFingerPintBean {
}
