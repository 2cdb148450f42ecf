package com.brivotra.mysdk.helper;

import android.util.Base64;

import com.brivotra.mysdk.tracking.Logging;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 128-bit key derived by PBKDF2WithHmacSHA1 from a key text and a
 * salt. Cipher text is Base64 (no line wraps).
 */
public class Encryption {

    public static final String TAG = Encryption.class.getSimpleName();

    private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 128;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private SecretKey mSecretKey;
    private byte[] mIv;

    private Encryption(SecretKey secretKey, byte[] iv) {
        mSecretKey = secretKey;
        mIv = iv;
    }

    /**
     * Returns null when the key can not be derived.
     */
    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(UTF_8), ITERATION_COUNT, KEY_LENGTH);
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();
            return new Encryption(new SecretKeySpec(keyBytes, "AES"), iv);
        } catch (Exception ex) {
            Logging.writeErrorLog(TAG, ex.toString());
            return null;
        }
    }

    public String encryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, new IvParameterSpec(mIv));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception ex) {
            Logging.writeErrorLog(TAG, ex.toString());
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, new IvParameterSpec(mIv));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF_8);
        } catch (Exception ex) {
            Logging.writeErrorLog(TAG, ex.toString());
            return null;
        }
    }
}
