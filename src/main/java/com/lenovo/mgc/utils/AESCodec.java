package com.lenovo.mgc.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES as the protocol sends passwords: AES-128 (ECB, PKCS5 padding) under the MD5 of the key
 * text, written as lower-case hex.
 */
public class AESCodec {

	public static String encrypt(String data, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
