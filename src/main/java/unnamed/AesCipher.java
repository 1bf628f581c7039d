/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text through Base64Codec. Each call builds a fresh Cipher, key and IV from
 * the static keyText and ivText. Changing those fields therefore affects every later call, and
 * both directions must see the same values.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public static String keyText = "1";
	public static String ivText = "2";

	/**
	 * AES/CBC needs exactly 16 IV bytes, so ivText must encode to 16 UTF-8 bytes or Cipher.init
	 * throws.
	 */
	static AlgorithmParameterSpec createIvSpec() {
		AlgorithmParameterSpec ivSpec;
		try {
			ivSpec = new IvParameterSpec(ivText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return ivSpec;
	}

	// Symmetric Secret Key Generation. SHA-256 is used to get 256 bit key
	static Key createSecretKey() {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] keyBytes = digest.digest(keyText.getBytes("UTF-8"));
            return new SecretKeySpec(keyBytes, "AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

    public static String decrypt(String ciphertext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, createSecretKey(), createIvSpec());
			// Bytes are turned back into text with the default charset, as encrypt does. Any
			// failure, such as bad padding, comes back as a RuntimeException.
			return new String(cipher.doFinal(Base64Codec.decode(ciphertext)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encrypt(String plain) {
		try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, createSecretKey(), createIvSpec());
            return Base64Codec.encodeBytes(cipher.doFinal(plain.getBytes()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
