/*
 * Encrypts and decrypts preference strings with AES-GCM under a single 256-bit key that getKey
 * makes on first use and stores as Base64 through PreferenceHelper. encrypt draws a fresh 12-byte
 * IV, writes it in front of the cipher text and tag, and Base64-encodes the whole; decrypt splits
 * that same layout back apart. Both depend on getKey returning the same key on every call, so the
 * stored key must never change while encrypted values exist.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the protected preferences. The key is made on first use and kept through
 * PreferenceHelper.setSecretKey; each value gets its own IV, stored in front of the cipher text.
 */
public class SecureUtils {

    //----------Constants-----------
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    //------------APIs---------
    public static String encrypt(Context context, PreferenceHelper preferenceHelper, String value) throws Exception {
        // A new random IV per call, since GCM must never reuse an IV under one key; it also means
        // the same value encrypts to a different string each time.
        byte[] iv = new byte[IV_BYTES];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(preferenceHelper), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Layout is 12 IV bytes, then the cipher text with its 16-byte tag. For example, a 5-byte
        // value gives 12 + 5 + 16 = 33 bytes, which encode to 44 Base64 characters.
        byte[] result = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Throws when the value was not made by encrypt with the stored key.
     */
    public static String decrypt(Context context, PreferenceHelper preferenceHelper, String value) throws Exception {
        byte[] data = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is taken from the first 12 bytes; decoded input shorter than that throws here.
        cipher.init(Cipher.DECRYPT_MODE, getKey(preferenceHelper), new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
        // doFinal checks the tag, so a wrong key or any altered byte throws instead of returning
        // garbage.
        byte[] decrypted = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    //----------Helpers---------
    private static synchronized SecretKey getKey(PreferenceHelper preferenceHelper) throws Exception {
        String stored = preferenceHelper.getSecretKey();
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(KEY_BITS);
            SecretKey key = generator.generateKey();
            // The key is stored before it is returned, so every later call decodes this same key.
            preferenceHelper.setSecretKey(Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
            return key;
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), ALGORITHM);
    }
}
