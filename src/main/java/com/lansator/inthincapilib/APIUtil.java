/*
 * Stream helpers that work through an 8192 byte buffer, plus hex formatting of a digest.
 */
package com.lansator.inthincapilib;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stream copy, MD5 digest of a file and hex text of a digest.
 */
public class APIUtil {
    /**
     * Copies until the end of the input. Neither stream is closed.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // With a non-empty buffer, read blocks until it has at least one byte or returns -1, so
        // the loop ends only at end of stream.
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }

    public static byte[] digestOfFile(String path) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                md.update(buf, 0, n);
        } finally {
            in.close();
        }
        return md.digest();
    }

    /**
     * Lower-case hex, as md5sum prints it.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
