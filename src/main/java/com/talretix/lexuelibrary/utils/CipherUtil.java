/*
 * Encrypts text with AesCrypto under a fixed key string and wraps the UTF-8 bytes of the result in
 * Base64; decrypt undoes the two steps in reverse order. Null, empty or failing input is returned
 * unchanged.
 */
package com.talretix.lexuelibrary.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class CipherUtil {

    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        try {
            String base64Text = Base64Codec.encode(
                    AesCrypto.encrypt(text, "PLACEHOLDER_KEY_")
                            .getBytes(Charset.forName("UTF-8")));
            return base64Text;
        } catch (Exception ex) {
            ex.printStackTrace();
            return text;
        }
    }

    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        try {
            // Malformed Base64 makes decode return null, the String constructor then throws, and
            // the catch hands back text as is.
            return AesCrypto.decrypt(
                    new String(Base64Codec.decode(text), Charset.forName("UTF-8")),
                    "PLACEHOLDER_KEY_");
        } catch (Exception ex) {
            ex.printStackTrace();
            return text;
        }
    }
}
