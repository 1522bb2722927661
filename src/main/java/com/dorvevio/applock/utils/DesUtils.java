/*
 * Encrypts text with DES in ECB mode under a key made from the UTF-8 bytes of key, and returns the
 * result as Base64 text. Since there is no IV, the output depends only on the key and the text.
 */
package com.dorvevio.applock.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of a password under the install's key, as Base64 text. The same key and
 * text always give the same result, so a password is checked by encrypting the entry again.
 */
public class DesUtils {

    public static String encrypt(String key, String text) {
        try {
            SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps long lines and ends with a newline, so two stored values
            // compare equal only when both were made this same way.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
