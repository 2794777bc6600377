/*
 * Decrypts stored profile values in the format described on the class, using a fixed key held in
 * the class.
 */
package com.nathnetwork.orplayer.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The profile's server, user name and password are stored encrypted: Base64 text of a 16-byte IV
 * followed by the AES-128-CBC (PKCS#5 padded) ciphertext of the UTF-8 value.
 */
public class Encrypt
{
    /**
     * Sixteen UTF-8 bytes, which makes the cipher AES-128.
     */
    private static final byte[] KEY = "SearchProfileKey".getBytes(StandardCharsets.UTF_8);

    /**
     * Gives the plain value, or "" for an empty or unreadable one.
     */
    public static String decrypt(String text)
    {
        try
        {
            // Malformed Base64 raises IllegalArgumentException, which the catch below turns into
            // "".
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV; shorter input, including empty text, makes
            // IvParameterSpec throw IllegalArgumentException, so the result is "".
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(data, 0, 16));
            // Only the bytes after the IV are decrypted; a wrong key or bad padding throws a
            // GeneralSecurityException and also yields "".
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            return "";
        }
    }
}
