/*
 * Static helpers for random alphanumeric strings, gzip compression and UTF-8 URL encoding. Checked
 * IO and encoding exceptions are rethrown as IllegalStateException.
 */
package com.ew.commonlogsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

    /**
     * 26 lowercase letters, 26 uppercase letters and 10 digits make 62 characters.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Length 0 gives an empty string, and a negative length makes the StringBuilder constructor
     * throw.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each index from 0 to 61 with equal odds, one draw per character.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(data);
            // Closing writes the gzip trailer, so reading the bytes before this line would give an
            // incomplete stream.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL-encodes the text as UTF-8, so it can travel as a request body.
     */
    public static String encodeText(String text) {
        try {
            // Spaces become '+' and reserved characters become %XX escapes, so "a b&c" encodes to
            // "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
