/*
 * Classifies a character as a digit, an ASCII letter, a CJK ideograph or something else, and finds
 * a Chinese character's pinyin initial by encoding it in GB2312 and locating its area-position
 * code among the per-letter start codes.
 */
package com.dorvevio.applock.utils;

import java.nio.charset.Charset;

/**
 * Character class of a name's first letter, and the pinyin initial of a Chinese character.
 */
public class PinyinUtils {

    public enum CharType { NUM, CHINESE, ELSE, ALPHABET }

    // GB2312 level-1 characters are ordered by pinyin: each letter's area starts at the code given here
    // (area * 100 + position).
    private static final int[] LETTER_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * The checks run in order: digits, ASCII letters, then the basic CJK range; full-width digits
     * and letters fall through to ELSE.
     */
    public static CharType getCharType(char c) {
        if (c >= '0' && c <= '9') {
            return CharType.NUM;
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return CharType.ALPHABET;
        }
        if (c >= '\u4e00' && c <= '\u9fa5') {
            return CharType.CHINESE;
        }
        return CharType.ELSE;
    }

    /** Upper-case pinyin initial; '?' for a character outside GB2312 level 1. */
    public static char getPinyinFirstLetter(char c) {
        // A character that encodes to fewer than two bytes, such as an ASCII letter, gives '?'.
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length < 2) {
            return '?';
        }
        // Subtracting 160 from each byte gives the area and the position: bytes 0xB0 and 0xA1 give
        // (176 - 160) * 100 + (161 - 160) = 1601, the first start code, so the result is 'A'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        // LETTER_STARTS has one more entry than LETTERS, so LETTER_STARTS[i + 1] closes each
        // range, and codes from 5590 up fall through to '?'.
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1]) {
                return LETTERS[i];
            }
        }
        return '?';
    }

    public static char getFirstLetter(char c) {
        return getPinyinFirstLetter(c);
    }
}
