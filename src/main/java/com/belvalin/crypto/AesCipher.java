/*
 * Encrypts text with AES in CBC mode using a static key and IV, and returns the ciphertext as
 * Base64 text. The one-argument overload passes UTF-8 to the two-argument version. Because the
 * transformation adds no padding, that version zero-fills the encoded bytes up to a whole number
 * of cipher blocks before encrypting.
 */
package com.belvalin.crypto;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final byte[] keyBytes = "REPLACE_ME_KEY16".getBytes();
    private static final byte[] ivBytes = "REPLACE_ME_KEY16".getBytes();
    /**
     * Both specs are built once when the class loads and are shared by every call.
     */
    private static final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
    private static final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

    public static String encrypt(String plainText) {
        return encrypt(plainText, "utf-8");
    }
    public static String encrypt(String plainText, String charset) {
        // Null or empty input returns an empty string without touching the cipher.
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = plainText.getBytes(charset);

            // zero-pad the input up to a whole number of blocks
            int plainTextLength = dataBytes.length;
            // For example, 20 bytes with a 16-byte block gives 20 % 16 = 4, so 12 bytes are added
            // for a total of 32; an input of exactly 32 bytes stays at 32.
            if (plainTextLength % blockSize != 0) {
                plainTextLength = plainTextLength + (blockSize - plainTextLength % blockSize);
            }

            // A new Java array starts zeroed, so the bytes after the copied data are the zero
            // fill.
            byte[] plainText4 = new byte[plainTextLength];
            System.arraycopy(dataBytes, 0, plainText4, 0, dataBytes.length);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] encrypted = cipher.doFinal(plainText4);

            return Base64Codec.encodeToString(encrypted);
        } catch (Exception e) {
            // on failure the input is handed back unchanged
        }
        return plainText;
    }

}
