/*
 * Static Base64 helpers over android.util.Base64 without line wrapping, plus URL-safe and
 * padding-free variants that PayloadCodec relies on.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class Base64Kit {

    public static byte[] Decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String TrimAll(String s, char padd) {
        return trimTrailing(trimLeading(s, padd), padd);
    }

    /**
     * Accepts URL-safe or padding-free input by mapping '-' and '_' back, then padding with '=' to
     * a multiple of four; for example, "YQ" (length 2, remainder 2) becomes "YQ==". Any failure,
     * including invalid Base64, returns null.
     */
    public static byte[] Trimmed_Decode(String base64) {
        try {
            String str = base64.replace('-', '+').replace('_', '/').trim();
            int rem = str.length() % 4;
            int needChar = rem > 0 ? 4 - rem : 0;
            String base64_64 = padRight(str, str.length() + needChar, '=');
            return Decode(base64_64);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Produces URL-safe output with the '=' padding stripped, so the single byte 'a' gives "YQ"
     * instead of "YQ==".
     */
    public static String Trimmed_Encode(byte[] bytes) {
        return trimTrailing(Urlsafe_Encode(bytes), '=');
    }

    public static byte[] Urlsafe_Decode(String base64) {
        return Base64.decode(base64.replace('-', '+').replace('_', '/'), Base64.NO_WRAP);
    }

    public static String Urlsafe_Encode(byte[] bytes) {
        String b64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        b64 = b64.replace('+', '-');
        b64 = b64.replace('/', '_');
        return b64;
    }

    /**
     * Walks back from the end past every y, and a string made only of y yields "". Surrounding
     * whitespace is trimmed both before and after.
     */
    private static String trimTrailing(String s, char y) {
        if (s.isEmpty()) {
            return s;
        }
        String x = s.trim();
        int len = x.length() -1;
        while (x.charAt(len) ==y) {
            len--;
            if (len < 0) {
                return "";
            }
        }
        return x.substring(0, len + 1).trim();
    }

    private static String padRight(String str, int length, char ch) {
        // Left-justifies the string to the given width with spaces, then turns every space into
        // ch.
        return String.format("%1$-" + length + "s", str).replace(' ', ch);
    }

    private static String trimLeading(String s, char y) {
        if (s.isEmpty()) {
            return s;
        }
        String x = s.trim();
        int i;
        for (i = 0; i < x.length() && x.charAt(i) == y; i++)
            ;
        return x.substring(i).trim();
    }
}
