/*
 * Builds strings of the requested length, drawing each character uniformly from 62 digits and
 * letters with one shared Random.
 */
package com.fenlavia.qmykl.util;

import java.util.Random;

/**
 * Random strings of letters and digits (order numbers, the stand-in device id).
 */
public class RandomStringUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random random = new Random();

    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        // Length 0 yields an empty string; a negative length makes the StringBuilder constructor
        // throw.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
