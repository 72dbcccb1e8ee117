/*
 * Computes the MD5 hex digest of a stream and then rewinds the stream, so a caller can hash the
 * content and read it again.
 */
package com.quaralia.sso.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能描述:MD5工具类
 */
public class MD5Util {

    /**
     * 流内容的小写十六进制MD5；读前mark、读后reset，调用方可再次读取该流
     */
    public static String getMD5(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Needs a stream that supports mark, such as BufferedInputStream; without mark support,
        // reset throws IOException. The largest read limit keeps the whole content re-readable.
        in.mark(Integer.MAX_VALUE);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            digest.update(buffer, 0, n);
        }
        in.reset();
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // "& 0xff" turns the signed byte into the range 0–255 and "%02x" pads it, so byte 0x0f
            // gives "0f" and the result is always 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
