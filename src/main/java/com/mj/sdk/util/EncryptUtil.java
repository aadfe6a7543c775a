/*
 * Static helpers for MD5 hex digests, hex and byte conversion, AES encryption and decryption, and
 * Base64 without line breaks. The AES methods take the cipher transformation and an optional IV
 * string from the caller. They return null instead of throwing on any failure, so callers must
 * check results for null.
 */
package com.mj.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Input is hashed as UTF-8 bytes, and the 16-byte digest becomes a 32-character
            // lowercase hex string; either checked exception leads to null.
            byte[] bs = md.digest(str.getBytes("UTF-8"));
            return bytesToHex(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        String strHex;
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF turns negative bytes positive, and single-digit results get a
            // leading zero, so each byte gives exactly two characters: byte -1 becomes "ff" and
            // byte 10 becomes "0a".
            strHex = Integer.toHexString(aByte & 0xFF);
            if (strHex.length() == 1) {
                sb.append("0");
            }
            sb.append(strHex);
        }
        return sb.toString();
    }

    public static byte[] hexToByes(String hexString) {
        // Reads the string in pairs as high nibble times 16 plus low nibble, so "0aff" gives bytes
        // 10 and -1. Integer division ignores an odd trailing character, and a non-hex character
        // throws NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            bytes[i] = (byte) (
                    Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16) * 16
                            + Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16));
        }
        return bytes;
    }

    public static byte[] aesDecrypt(byte[] data, String key, String type, String vi) {
        try {
            // The key and vi bytes come from the platform default charset; the key must have a
            // length AES accepts, or init fails and null is returned.
            Key secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(type);
            // A null or empty vi uses the two-argument init, which suits modes that need no IV,
            // such as ECB.
            if (!TextUtils.isEmpty(vi)) {
                IvParameterSpec iv = new IvParameterSpec(vi.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            }

            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] aesEncrypt(byte[] data, String key, String type, String vi) {
        try {
            Key secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(type);
            if (!TextUtils.isEmpty(vi)) {
                IvParameterSpec iv = new IvParameterSpec(vi.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String str) {
        return base64Encode(str.getBytes());
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes,Base64.NO_WRAP);
    }

    /**
     * Decoded bytes are turned into text with the default charset, so this only makes sense for
     * Base64 that encodes text.
     */
    public static String base64Decode(String str) {
        byte[] bytes = Base64.decode(str,Base64.NO_WRAP);
        return new String(bytes);
    }
}
