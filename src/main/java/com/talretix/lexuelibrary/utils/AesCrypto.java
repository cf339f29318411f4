/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the seed's bytes as
 * the key and a fixed IV, and carries the ciphertext as Base64 text. Both methods return "" for an
 * empty seed, for a seed that is not exactly 16 characters, and for any exception, so a failure
 * can't be told apart from empty plaintext.
 */
package com.talretix.lexuelibrary.utils;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static String encrypt(String content, String seed) {
        if (TextUtils.isEmpty(seed)) {
            return "";
        }
        // Sixteen single-byte characters give a 16-byte key, which is AES-128.
        if (seed.length() != 16) {
            return "";
        }
        final String IV = "1234567887654321";
        byte[] raw = seed.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec paramSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
            // A null content throws inside the try, so the method returns "".
            byte[] encrypted = cipher.doFinal(content.getBytes());
            String base64 = Base64Codec.encode(encrypted);
            return base64;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String content, String seed) {
        try {
            if (TextUtils.isEmpty(seed)) {
                return "";
            }
            if (seed.length() != 16) {
                return "";
            }
            final String IV = "1234567887654321";

            byte[] raw = seed.getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] encrypted1 = Base64Codec.decode(content);
            // A wrong key or corrupted input usually fails the padding check here, and the method
            // then returns "".
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
