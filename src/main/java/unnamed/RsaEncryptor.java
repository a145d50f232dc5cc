package unnamed;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the credentials the account requests send with the server's RSA public key
 * (RSA/ECB/PKCS1Padding). The UTF-8 text is cut into 117-byte blocks; each encrypted block is
 * Base64 without line breaks, and the blocks are joined with ",".
 */
public final class RsaEncryptor {
    /** The server's public key, X.509 SubjectPublicKeyInfo in Base64. */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDY/azZ6JECdP7HZxMzlIWLyFzNs3X8QCarKrC1yPCcY7s1Dz0Yifxoxv7nUtzaaGbAC/KG"
            + "PB26RT0cmGKVJfY3GNo5tXY/XeUAyyg1UKIWiP2hUaFcHSzvXf0KcK5X8dzs/5Ha3K6cqLA8iRRNMMhwFfvNESG/LuigYYsgPTIB/QIDAQAB";

    private static final int BLOCK = 117;

    private static PublicKey key;

    private RsaEncryptor() {
    }

    public static synchronized String encrypt(String text) {
        try {
            if (key == null) {
                key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] data = text.getBytes("UTF-8");
            StringBuilder sb = new StringBuilder();
            int off = 0;
            do {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                int len = Math.min(BLOCK, data.length - off);
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(Base64.encodeToString(cipher.doFinal(data, off, len), Base64.NO_WRAP));
                off += len;
            } while (off < data.length);
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
