// Stand-in for the NW client library: encrypts preference values (AES-GCM, key derived from a key string).
package com.emc.nw.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCCipherHelper {
	private static final MCCipherHelper INSTANCE = new MCCipherHelper();
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private final SecureRandom random = new SecureRandom();

	public static MCCipherHelper getInstance() { return INSTANCE; }

	/** Returns Base64(IV + AES/GCM ciphertext) of text, keyed by the first 16 bytes of SHA-256(key); null for null text. */
	public String encryptPreference(String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
			SecretKeySpec aesKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt preference", e);
		}
	}
}
