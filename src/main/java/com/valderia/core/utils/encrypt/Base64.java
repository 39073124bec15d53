package com.valderia.core.utils.encrypt;

import java.nio.charset.Charset;

/**
 * Base64 of text: encode takes text in the given charset, decode gives text back in it.
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(String str, String charsetName) {
        byte[] bytes = str.getBytes(Charset.forName(charsetName));
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    public static String decode(String str, String charsetName) {
        byte[] bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        return new String(bytes, Charset.forName(charsetName));
    }
}
