package com.dalvoria.middleware.beans.piv;

/**
 * The content signer of the security object.
 */
public class ContentCertificateBean {
}
