/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding. The key string is stretched with
 * NUL characters to a multiple of 16 characters, and the plaintext is rebuilt with the platform
 * default charset.
 */
package com.ixvoza.wifimonitor;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESDecrypter {
	public static String decrypt(String toDecrypt, String key)
		throws NoSuchAlgorithmException, 
			NoSuchPaddingException, 
			InvalidKeyException, 
			IOException, 
			IllegalBlockSizeException, 
			BadPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(padTo16(key).getBytes("UTF-8"), "AES");
		
		byte[] decrypted;

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] toDecrypt1 = Base64.decodeBytes(toDecrypt.getBytes());
		decrypted = cipher.doFinal(toDecrypt1);
		
		return new String(decrypted);

	}
	
	private static String padTo16(String in) {
		if (in.length() == 16) {
			return in;
		}
        // Example: a 10-character key gets 16 - 10 = 6 NUL characters, giving 16; a 20-character
        // key gets 16 - 4 = 12, giving 32.
        int wantedPadLength = 16 - (in.length() % 16);
        char [] result = new char[wantedPadLength];
        return in + new String(result);
	}
}
