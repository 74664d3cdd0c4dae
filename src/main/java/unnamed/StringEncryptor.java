/*
 * Encrypts and decrypts strings and streams with a password, using CryptoUtils with a fixed
 * key-derivation algorithm, a fixed IV string and this installation's id as the salt. Because the
 * salt comes from InstallationId, only a process with the same id can decrypt the data. String
 * results are Base64 without line wrapping. Every failure is logged to Analytics and rethrown
 * unchecked, and sha256 returns a Base64 SHA-256 digest.
 */
package unnamed;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class StringEncryptor {

    /**
     * Passed as the IV string; CryptoUtils turns its characters into bytes directly rather than
     * Base64-decoding it, so it must stay 16 characters long.
     */
    private final String ivEncoded = "bW9ua2V5cHVuaw==";
    private final String keyAlgorithm = "PBEWITHSHA256AND256BITAES-CBC-BC";

    public InputStream decryptStream(InputStream input, String key)
    {
        try {

            String id = InstallationId.getInstallationId();

            Cipher cipher = CryptoUtils.createDecryptCipher(
                    keyAlgorithm, key, id, ivEncoded);

            // Data is decrypted as it is read, and padding is checked only when the stream ends.
            return new CipherInputStream(input, cipher);
        }
        catch (Exception ex)
        {
            Analytics.logException(ex, "crypto");
            throw new RuntimeException(ex);
        }
    }

    public OutputStream encryptStream(OutputStream output, String key) {
        try {

            String id = InstallationId.getInstallationId();

            Cipher cipher = CryptoUtils.createEncryptCipher(
                    keyAlgorithm, key, id, ivEncoded);

            // The caller must close the returned stream so that the final padded block is written.
            return new CipherOutputStream(output, cipher);
        }
        catch (Exception ex)
        {
            Analytics.logException(ex, "crypto");
            throw new RuntimeException(ex);
        }
    }

    public String sha256(String text) {
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            Analytics.logException(ex, "crypto");
            throw new SecurityException(ex.getMessage());
        }

        // Hashes the default-charset bytes of the text.
        byte[] bytes = digester.digest(text.getBytes());

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String encrypt(String clear, String key) {
        try {

            String id = InstallationId.getInstallationId();

            byte[] encryptedBytes = CryptoUtils.encrypt(clear.getBytes(), keyAlgorithm, key, id, ivEncoded);

            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            Analytics.logException(ex, "crypto");
            throw new RuntimeException(ex);
        }
    }

    public String decrypt(String encrypted, String key) {
        try {
            String id = InstallationId.getInstallationId();

            // The input must be Base64 produced by encrypt with the same key and installation id.
            byte[] bytes = CryptoUtils.decrypt(Base64.decode(encrypted.getBytes(), Base64.NO_WRAP), keyAlgorithm, key, id,ivEncoded);

            // Decodes with the default charset, matching the getBytes call in encrypt.
            return new String(bytes);
        }
        catch (Exception ex)
        {
            Analytics.logException(ex, "crypto");
            throw new RuntimeException(ex);
        }
    }
}
