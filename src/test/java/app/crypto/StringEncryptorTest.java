/*
 * Checks that StringEncryptor round-trips Unicode text through Base64 cipher text, keeps its salt
 * in the named shared preferences, and rejects altered cipher text with CryptoException.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringEncryptorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void roundTripsAndKeepsSaltForANewInstance() {
        StringEncryptor encryptor = new StringEncryptor("vault", 100, false);
        String cipherText = encryptor.encrypt(context, "héllo 世界");
        // Two encryptions of one text differ, so results can only be checked by decrypting them.
        assertNotEquals(cipherText, encryptor.encrypt(context, "héllo 世界"));
        assertEquals("héllo 世界", encryptor.decrypt(context, cipherText));
        assertNotNull(context.getSharedPreferences("vault", Context.MODE_PRIVATE).getString("salt", null));
        // A fresh instance with the same preferences name must read the stored salt back to
        // decrypt.
        assertEquals("héllo 世界", new StringEncryptor("vault", 100, false).decrypt(context, cipherText));
    }

    @Test(expected = CryptoException.class)
    public void alteredCipherTextThrows() {
        StringEncryptor encryptor = new StringEncryptor("vault", 100, false);
        byte[] bytes = Base64.decode(encryptor.encrypt(context, "gold=100"), Base64.DEFAULT);
        // Flipping one bit inside the decoded bytes must make decryption fail rather than return
        // altered text.
        bytes[20] ^= 1;
        encryptor.decrypt(context, Base64.encodeToString(bytes, Base64.DEFAULT));
    }
}
