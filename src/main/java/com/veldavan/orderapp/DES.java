/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, using one fixed IV for
 * every call and a key supplied by the caller; ciphertext is passed around as Base64 text.
 * CartActivity uses encryptDES on the order text before it is posted.
 */
package com.veldavan.orderapp;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
    static String IV = "87654321";

    private static byte[] iv = IV.getBytes(StandardCharsets.US_ASCII);


    public static String encryptDES(String data, String key) throws Exception {

        IvParameterSpec ivspec = new IvParameterSpec(iv);

        // Key bytes use the platform default charset, and DES needs 8 of them; another length
        // makes init throw.
        SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

        byte[] encrypted = cipher.doFinal(data.getBytes());

        return Base64.encode(encrypted);
    }

    public static String decryptDES(String encrypted, String key) throws Exception {

        Base64 base64 = new Base64();
        byte[] bytesrc = base64.decode(encrypted);

        IvParameterSpec ivspec = new IvParameterSpec(iv);

        SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

        byte[] dst = cipher.doFinal(bytesrc);

        // Decrypted bytes are turned back into text with the platform default charset, matching
        // the getBytes call in encryptDES.
        return new String(dst);
    }
}
