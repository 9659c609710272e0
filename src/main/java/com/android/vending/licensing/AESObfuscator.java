package com.android.vending.licensing;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Obfuscates stored strings with AES, keyed from a salt and two strings of the application */
public class AESObfuscator {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private final SecretKeySpec m_key;

    public AESObfuscator(byte[] salt, String packageName, String versionName) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // PBKDF2 with 1024 iterations and a 128-bit output gives an AES-128 key, and the same
            // salt, package and version always give the same key.
            PBEKeySpec spec = new PBEKeySpec((packageName + versionName).toCharArray(), salt, 1024, 128);
            m_key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** Encrypts original, bound to key, behind a fresh IV */
    public String obfuscate(String original, String key) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, m_key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal((key + "|" + original).getBytes("UTF-8"));
            byte[] out = new byte[IV_SIZE + data.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(data, 0, out, IV_SIZE, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Returns the original string, or null when obfuscated was not made by obfuscate for key */
    public String unobfuscate(String obfuscated, String key) {
        try {
            byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, m_key, new IvParameterSpec(in, 0, IV_SIZE));
            String plain = new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), "UTF-8");
            // A wrong key or altered bytes almost always fail the padding check or this prefix
            // test and give null, and the catch below also turns bad Base64 or input under 16
            // bytes into null.
            return plain.startsWith(key + "|") ? plain.substring(key.length() + 1) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
