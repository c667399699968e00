package com.dalvoria.middleware.beans.piv;

/**
 * What a content-signing certificate request is made from.
 */
public class CSRBean {
}
