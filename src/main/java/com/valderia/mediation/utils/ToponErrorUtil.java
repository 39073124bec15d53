/*
 * Parses an error code string into an int; null or non-numeric text, such as "E12", gives -1.
 */
package com.valderia.mediation.utils;

public class ToponErrorUtil {

    public static int errorCodeToInt(String errorCode) {
        int code = -1;
        try {
            code = Integer.parseInt(errorCode);
        } catch (Exception e) {
            // not a numeric code, keep -1
        }
        return code;
    }

}
