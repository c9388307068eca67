/*
 * Wraps Android's encoder with NO_WRAP, so the output never contains a newline.
 */
package com.id.util;

/**
 * Standard Base64 on one line, as it goes into URLs.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
