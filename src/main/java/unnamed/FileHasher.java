/*
 * Computes MD5 digests and renders them as lower-case hex, 32 characters for 16 bytes. A string is
 * hashed through its UTF-8 bytes. A file is streamed through the digest in 8 KB chunks, so it is
 * never read into memory whole. computeMd5 and getFileMd5 are aliases of hashFile.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, of a string (UTF-8) or of a file's bytes.
 */
public final class FileHasher {
    private FileHasher() {
    }

    /**
     * A new MessageDigest is made on each call because a digest instance keeps state between
     * updates. This lets concurrent callers hash without sharing one.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Writes the high nibble, then the low one. The mask matters for negative bytes: 0xAB
            // is -85 as a byte, and -85 >> 4 is -6, but (-6 & 0xf) is 10, giving 'a', then 11
            // gives 'b'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String hash(String text) {
        try {
            // UnsupportedEncodingException is an IOException, hence this catch. UTF-8 is always
            // present on the platform.
            return hash(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(byte[] data) {
        return toHex(md5().digest(data));
    }

    /** The MD5 of the file, or null when it can't be read. */
    public static String hashFile(File file) {
        MessageDigest digest = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // With a non-empty buffer, read returns -1 at the end of the file and never 0, so the
            // loop stops only at the end.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            Logger.logError(e);
            // Callers must handle null, which covers a missing or unreadable file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    public static String computeMd5(File file) {
        return hashFile(file);
    }

    public static String getFileMd5(File file) {
        return hashFile(file);
    }
}
