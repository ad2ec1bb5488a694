/*
 * Encrypts a byte array with a key built from a constant and returns the ciphertext as single-line
 * Base64 text. Each call builds its own Cipher, so calls keep no state between them.
 */
package com.tt.travelanddriverbxcx.activity.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（AES/ECB/PKCS5Padding，固定 16 字节密钥），结果为 Base64（NO_WRAP）文本
 */
public class AES {
    private static final String KEY = "ttKzquqdYcbCan53";
    private static final String MODE = "AES/ECB/PKCS5Padding";

    public String encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as an unknown mode or a key that is not 16, 24 or 32
            // bytes, become an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
