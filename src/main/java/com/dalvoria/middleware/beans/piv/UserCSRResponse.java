package com.dalvoria.middleware.beans.piv;

/**
 * The result of a personalization with initialization.
 */
public class UserCSRResponse {
}
