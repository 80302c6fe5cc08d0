package com.belletro.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 of the UTF-8 bytes of credentials.
 */
public class Base64 {

    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(char[] text) {
        return encode(new String(text));
    }
}
