/*
 * Hex MD5 helper that hashes the UTF-8 bytes of a string, treats null as empty, and returns an
 * empty string if the digest cannot be computed.
 */
package com.garmevex.sdklib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptUtils {
    /** 32 位小写 MD5 */
    public static String md5Encryption(String str) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                // Each byte gives two hex digits, high nibble first; the masks drop sign
                // extension, so byte -1 becomes ff.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            ZLog.e("md5 error: " + e);
            return "";
        }
    }
}
