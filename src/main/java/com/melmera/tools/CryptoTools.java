/*
 * Hashes a string to the 32-character lowercase hex MD5 of its UTF-8 bytes.
 */
package com.melmera.tools;

import java.security.MessageDigest;

/**
 * 密码加密: MD5 十六进制小写, 单向, users.Password 存的就是它.
 */
public class CryptoTools {

	public CryptoTools() {
	}

	public static String encode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// & 0xff turns the signed byte into 0..255, so a byte of -1 prints as ff.
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
