package cn.jiguang.verifysdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * String helpers.
 */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 32 lowercase hex characters. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two digits, so the 16 digest bytes always give 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shortens a value (a token) for a stat record: the first and last 4 characters stay. */
    public static String format(String s) {
        // Eight characters or fewer come back whole, and null gives "". For example, "abcdefghij"
        // gives "abcd****ghij".
        if (s == null || s.length() <= 8) {
            return s == null ? "" : s;
        }
        return s.substring(0, 4) + "****" + s.substring(s.length() - 4);
    }
}
