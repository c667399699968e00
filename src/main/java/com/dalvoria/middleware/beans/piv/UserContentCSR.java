package com.dalvoria.middleware.beans.piv;

/**
 * A content-signing certificate request.
 */
public class UserContentCSR {
}
