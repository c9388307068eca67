/*
 * Gives true for null or a zero-length string; a string of only whitespace counts as non-empty.
 */
package com.alterio.util;

public class CommonUtils {

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
