/*
 * Encodes a string's UTF-8 bytes to standard Base64 text and decodes such text back into a UTF-8
 * string; decode throws IllegalArgumentException on malformed input.
 */
package com.brplug.base64;

import android.support.annotation.Keep;

import java.nio.charset.StandardCharsets;

@Keep
public final class Base64 {
    @Keep
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Keep
    public static String decode(String base64) {
        return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
