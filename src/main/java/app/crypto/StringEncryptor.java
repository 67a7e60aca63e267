/*
 * Encrypts and decrypts strings with AES-CBC plus an HMAC-SHA256 tag, using keys derived by PBKDF2
 * from device properties and a random salt kept in SharedPreferences. Each encrypt or decrypt call
 * first runs ensureInitialized, which derives both keys once and caches them. The Cipher, Mac and
 * cached keys are shared by all calls, so every public method holds the same lock. The output is
 * Base64 of the IV, then the ciphertext, then a 32-byte tag over both; decrypt checks that tag
 * before it decrypts anything.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncryptor {
    /**
     * Holds one PBKDF2 output split in two: bytes 0–31 become the AES key and bytes 32–63 the HMAC
     * key.
     */
    private static class KeyPair {
        private final SecretKey aesKey;
        private final SecretKey macKey;

        KeyPair(SecretKey aesKey, SecretKey macKey) {
            this.aesKey = aesKey;
            this.macKey = macKey;
        }
    }

    /**
     * Guards cipher, mac and keys, because Cipher and Mac keep per-operation state between init
     * and doFinal.
     */
    private final Object lock = new Object();

    private final String prefsName;

    private final SecureRandom random;
    private final SecretKeyFactory keyFactory;
    private final Cipher cipher;
    private final Mac mac;
    /**
     * Part of the key derivation, so changing it makes text encrypted with the old value
     * undecryptable.
     */
    private final int iterationCount;
    /**
     * Also feeds the key derivation; flipping it changes the keys just as the iteration count
     * does.
     */
    private boolean useSerial;

    /**
     * Stays null until the first ensureInitialized call.
     */
    private KeyPair keys;

    /**
     * Missing algorithms surface at construction as an unchecked RuntimeException rather than on
     * the first encrypt or decrypt.
     */
    public StringEncryptor(String name, int iterationCountLimit, boolean usePhoneSerialNumber) {
        prefsName = name;
        iterationCount = iterationCountLimit;
        useSerial = usePhoneSerialNumber;

        try {
            random = new SecureRandom();
            keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mac = Mac.getInstance("HmacSHA256");
        } catch(NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the PBKDF2 password by concatenating model, manufacturer, optional serial, Android ID
     * and package name; with useSerial false the serial adds an empty string. A change in any of
     * these values yields different keys.
     */
    private String buildDeviceSecret(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialId = useSerial ? Build.SERIAL : "";
        return Build.MODEL + Build.MANUFACTURER + serialId + androidId + context.getPackageName();
    }

    /**
     * Reuses the Base64 salt stored under "salt" in the prefsName preferences, or makes 16 random
     * bytes and stores them with apply(), which writes asynchronously. Clearing those preferences
     * makes a new salt, so earlier ciphertexts no longer decrypt.
     */
    private byte[] getSalt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String saltStr = prefs.getString("salt", null);
        if(!TextUtils.isEmpty(saltStr)) {
            return Base64.decode(saltStr, Base64.DEFAULT);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        prefs.edit().putString("salt", Base64.encodeToString(bytes, Base64.DEFAULT)).apply();
        return bytes;
    }

    private KeyPair deriveKeys(Context context) {
        String password = buildDeviceSecret(context);
        byte[] salt = getSalt(context);

        // Asks for 512 bits so one PBKDF2 run gives both 256-bit keys.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount, 256 + 256);
        byte[] keyBytes;
        try {
            keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
        } catch(InvalidKeySpecException e) {
            throw new RuntimeException(e);
        }

        SecretKey aesKey = new SecretKeySpec(Arrays.copyOfRange(keyBytes, 0, 32), "AES");
        SecretKey macKey = new SecretKeySpec(Arrays.copyOfRange(keyBytes, 32, keyBytes.length), "HmacSHA256");
        return new KeyPair(aesKey, macKey);
    }

    public String decrypt(Context context, String cipherText) {
        synchronized(lock) {
            ensureInitialized(context);

            try {
                byte[] cipherTextWithIvBytes = Base64.decode(cipherText, Base64.DEFAULT);
                // The last 32 bytes are the tag, the HMAC-SHA256 output length.
                byte[] hmac = Arrays.copyOfRange(cipherTextWithIvBytes, cipherTextWithIvBytes.length - 32, cipherTextWithIvBytes.length);

                mac.init(keys.macKey);
                // The tag covers the IV and the ciphertext, matching what encrypt signs.
                mac.update(cipherTextWithIvBytes, 0, cipherTextWithIvBytes.length - 32);
                byte[] currentHmac = mac.doFinal();
                // A mismatch means the input was changed or made with other keys, and the cipher
                // is never run on it.
                if(!MessageDigest.isEqual(currentHmac, hmac)) {
                    throw new CryptoException("Cipher text has been tampered with.");
                }

                // The first 16 bytes are the IV, the AES block size that encrypt gets from
                // getBlockSize().
                IvParameterSpec ivParams = new IvParameterSpec(cipherTextWithIvBytes, 0, 16);
                cipher.init(Cipher.DECRYPT_MODE, keys.aesKey, ivParams);
                // The ciphertext sits between the IV and the tag: an 80-byte input gives IV 0–15,
                // ciphertext 16–47 (80−16−32 = 32 bytes) and tag 48–79.
                byte[] plainText = cipher.doFinal(cipherTextWithIvBytes, 16, cipherTextWithIvBytes.length - 16 - 32);
                return new String(plainText, "UTF-8");
            } catch(BadPaddingException e) {
                throw new CryptoException(e);
            } catch(UnsupportedEncodingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A 5-byte UTF-8 plaintext pads to 16 bytes, so the output is 16 IV + 16 ciphertext + 32 tag =
     * 64 bytes before Base64.
     */
    public String encrypt(Context context, String plainText) {
        synchronized(lock) {
            ensureInitialized(context);

            try {
                int ivLength = cipher.getBlockSize();
                byte[] iv = new byte[ivLength];
                // A fresh random IV on each call makes equal plaintexts encrypt to different
                // outputs.
                random.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);

                cipher.init(Cipher.ENCRYPT_MODE, keys.aesKey, ivParams);
                byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
                byte[] cipherTextWithIvAndHmacBytes = new byte[ivLength + cipherText.length + 32];
                int offset = 0;
                System.arraycopy(iv, 0, cipherTextWithIvAndHmacBytes, offset, ivLength);
                offset += ivLength;
                System.arraycopy(cipherText, 0, cipherTextWithIvAndHmacBytes, offset, cipherText.length);

                mac.init(keys.macKey);
                // Signs the IV and the ciphertext after encryption, the same byte range that
                // decrypt checks.
                mac.update(cipherTextWithIvAndHmacBytes, 0, ivLength + cipherText.length);
                byte[] hmac = mac.doFinal();
                offset += cipherText.length;
                System.arraycopy(hmac, 0, cipherTextWithIvAndHmacBytes, offset, hmac.length);

                return Base64.encodeToString(cipherTextWithIvAndHmacBytes, Base64.DEFAULT);
            } catch(BadPaddingException e) {
                throw new CryptoException(e);
            } catch(UnsupportedEncodingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Derives the keys only on the first call, using that call's Context; later Contexts are
     * ignored. Calling it early moves the PBKDF2 cost out of the first encrypt or decrypt.
     */
    public void ensureInitialized(Context context) {
        synchronized(lock) {
            if(keys == null) {
                keys = deriveKeys(context);
            }
        }
    }
}
