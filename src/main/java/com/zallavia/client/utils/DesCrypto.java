/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding and carries the ciphertext as
 * Base64; it also makes random hex strings. encryptText and decryptText convert between strings
 * and bytes and hand off to encryptBytes and decryptBytes. Those build the key with buildDesKey
 * and use the fixed DES_IV, and both return null instead of throwing on failure.
 */
package com.zallavia.client.utils;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {
	
	private static final String ALGORITHM_DES = "DES";
	//DES的加密向量
	private static final String DES_IV = "12345678";
	private static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final String EMPTY = "";
	
	private static final String HEX_CHARS = "0123456789ABCDEF"; 

 	/**
	 * 生成一个随机密钥
	 */
	public static String generateRandomHexString(){		
		//随机密钥
		try {
			// 20 random bytes become a 40-character hex string; null is returned only if this
			// fails.
			SecureRandom random = new SecureRandom();
			byte[] randomBytes = new byte[20];
			random.nextBytes(randomBytes);
			return bytesToHexString(randomBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	// convert byte[] -> hex string
	public static String bytesToHexString(byte[] data) {		
		// Output is upper-case hex, two characters per byte; a null array gives the EMPTY
		// constant.
		if (data == null) return EMPTY;
		
		StringBuffer sb = new StringBuffer(2 * data.length);
	    for (int i = 0; i < data.length; i++) { 	    	
	        appendHexChar(sb, data[i]); 	        
	    }
	    return sb.toString();
	}
	private static void appendHexChar(StringBuffer sb, byte b) {
	    // Masking with 0x0f after the sign-extending shift keeps negative bytes in range: byte -1
	    // gives (-1 >> 4) & 0x0f = 15 and -1 & 0x0f = 15, so "FF".
	    sb.append(HEX_CHARS.charAt((b >> 4) & 0x0f));
	    sb.append(HEX_CHARS.charAt(b & 0x0f));
	}
	
	
	private static Key buildDesKey(String key) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the key and throws if there are fewer, which
		// the callers' catch blocks turn into null; getBytes uses the platform default charset.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
		Key secretKey = keyFactory.generateSecret(desKeySpec);
		return secretKey;		
	}

	public static String encryptText(String key, String text) {
		return encryptBytes(key, text.getBytes());
	}
	
	public static String encryptBytes(String key, byte[] bytes) {
		String encrypt_text = null;		
		try {
			Cipher cipher =  Cipher.getInstance(CIPHER_TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(DES_IV.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, buildDesKey(key), iv);
			// Base64.DEFAULT adds line breaks to the output; decryptText decodes with the same
			// flag.
			encrypt_text = Base64.encodeToString(cipher.doFinal(bytes), Base64.DEFAULT);

		} catch(Exception e) {
			
		}
		
		return encrypt_text;
		
	}
	public static String decryptText(String key, String text) {
		// Text that is not valid Base64 throws here, outside decryptBytes's catch, instead of
		// giving null.
		return decryptBytes(key, Base64.decode(text, Base64.DEFAULT));
	}
	public static String decryptBytes(String key, byte[] bytes) {
		try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(DES_IV.getBytes());
            // Cipher对象实际完成解密操作
            cipher.init(Cipher.DECRYPT_MODE, buildDesKey(key), iv);
            

            // A wrong key or altered ciphertext normally fails the padding check in doFinal and
            // ends in the null return. The plaintext bytes become a String in the default charset,
            // as encryptText used.
            byte decryptedData[] = cipher.doFinal(bytes);
            return new String(decryptedData);
        } catch (Exception e) {
        	
        }
        
        return null;
	}

}
