/*
 * Computes the MD5 digest of a string and renders it as lowercase hex.
 */
package com.tellefen.airepairmanage.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {

    /**
     * 字符串按UTF-8取MD5，返回32位小写十六进制
     */
    public static String getMD5Code(String text) {
        try {
            // A null text throws NullPointerException here, since it is not caught.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255 so each byte yields exactly two
                // digits, for example byte 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
