/*
 * Derives an AES key from a password and salt with a password-based key factory, then builds an
 * AES/CBC/PKCS5Padding cipher around it. Every public entry point goes through createCipher, which
 * derives the key and initialises the cipher. The encrypt and decrypt helpers run a single doFinal
 * on that fresh cipher, while the create methods return the initialised cipher so callers can
 * stream data through it. The iteration count and key length come from the class constants, so
 * decryption succeeds only when the algorithm, password, salt and IV strings all match those used
 * to encrypt.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils
{
    /**
     * Used in every derivation made by the public methods; changing it changes the derived key, so
     * data already encrypted would no longer decrypt.
     */
    private static final int ITERATION_COUNT = 2;
    /**
     * Requested derived key length in bits; 256 bits gives a 32-byte key, which AES accepts as an
     * AES-256 key.
     */
    private static final int KEY_SIZE = 256;

    private static Cipher createCipher(
            final int opMode,
            final String keyAlgorithm,
            final String password,
            final String salt,
            final int iterationCount,
            final int keySize,
            final String ivs
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        // Throws NoSuchAlgorithmException if no installed provider offers keyAlgorithm.
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyAlgorithm);
        // The salt and IV strings become bytes through the platform default charset, so both sides
        // must encode them the same way.
        final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), iterationCount, keySize);
        final SecretKey key = keyFactory.generateSecret(keySpec);
        // Rewraps the derived bytes as a plain AES key so the AES cipher accepts them whatever
        // algorithm name the factory put on its key.
        final SecretKeySpec secret = new SecretKeySpec(key.getEncoded(), "AES");
        // AES/CBC needs exactly 16 IV bytes, otherwise init throws
        // InvalidAlgorithmParameterException; a 16-character ASCII string gives 16 bytes.
        final IvParameterSpec iv = new IvParameterSpec(ivs.getBytes());

        // create the cipher
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The cipher is returned already initialised in opMode, so callers use it directly without
        // calling init again.
        cipher.init(opMode, secret, iv);

        return cipher;
    }

    /**
     * Returns an encrypt-mode cipher built with the class constants, for callers that stream data
     * through it.
     */
    public static Cipher createEncryptCipher(
            final String keyAlgorithm,
            final String password,
            final String salt, String ivs) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        return createCipher(Cipher.ENCRYPT_MODE, keyAlgorithm, password, salt, ITERATION_COUNT, KEY_SIZE, ivs);
    }

    private static byte[] encryptBytesWithParams(
            final byte[] bytes,
            final String password,
            final String salt,
            final String keyAlgorithm,
            final int iterationCount,
            final String ivs,
            final int keySize
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Each call derives the key again and encrypts in one pass; padding rounds the output up
        // to whole 16-byte blocks, so 20 input bytes give 32 and 16 give 32.
        return createCipher(Cipher.ENCRYPT_MODE, keyAlgorithm, password, salt, iterationCount, keySize, ivs).doFinal(bytes);

    }

    public static byte[] encrypt(
            final byte[] bytes,
            final String keyAlgorithm,
            final String password,
            final String salt,
            final String ivs
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return encryptBytesWithParams(bytes, password, salt, keyAlgorithm, ITERATION_COUNT, ivs, KEY_SIZE);
    }

    /**
     * Decrypt-mode counterpart of createEncryptCipher; it must get the same four strings that were
     * used to encrypt.
     */
    public static Cipher createDecryptCipher(
            final String keyAlgorithm,
            final String password,
            final String salt, final String ivs) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        return createCipher(Cipher.DECRYPT_MODE, keyAlgorithm, password, salt, ITERATION_COUNT, KEY_SIZE, ivs);
    }

    private static byte[] decryptBytesWithParams(
            final byte[] bytes,
            final String password,
            final String salt,
            final String keyAlgorithm,
            final int iterationCount,
            final String ivs,
            final int keySize
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Input that is not a whole number of 16-byte blocks throws IllegalBlockSizeException, and
        // a mismatched password, salt or IV typically ends in BadPaddingException.
        return createCipher(Cipher.DECRYPT_MODE, keyAlgorithm, password, salt, iterationCount, keySize, ivs).doFinal(bytes);
    }

    public static byte[] decrypt(
            final byte[] bytes,
            final String keyAlgorithm,
            final String password,
            final String salt, final String ivs
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Uses the same constants as encrypt, so the two round-trip when given the same strings.
        return decryptBytesWithParams(bytes, password, salt, keyAlgorithm, ITERATION_COUNT, ivs, KEY_SIZE);
    }
}
