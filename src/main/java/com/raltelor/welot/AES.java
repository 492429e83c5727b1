package com.raltelor.welot;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values kept in the shared preferences: AES with the given 16-character key, the
 * result in Base64.
 */
public class AES {

	private static Cipher cipher(int modo, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(modo, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}

	public static String encrypt(String key, String texto) throws Exception {
		byte[] cifrado = cipher(Cipher.ENCRYPT_MODE, key).doFinal(texto.getBytes("UTF-8"));
		return Base64.encodeToString(cifrado, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String texto) throws Exception {
		byte[] claro = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(texto, Base64.NO_WRAP));
		return new String(claro, "UTF-8");
	}
}
