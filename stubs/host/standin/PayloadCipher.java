// Stands for the radius/billing server's payload decryption: the page's CryptoJS.AES.encrypt(json,
// passphrase) output, OpenSSL's passphrase format: base64 of "Salted__" + 8-byte salt + AES-256-CBC
// ciphertext, key and IV from MD5 EVP_BytesToKey(passphrase, salt).
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PayloadCipher {
    private static final byte[] PASSPHRASE = "abcdefghijuklmno0123456789012345".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SALTED = "Salted__".getBytes(StandardCharsets.US_ASCII);

    private PayloadCipher() {
    }

    /** The JSON inside a payload; throws IllegalArgumentException when it is not one. */
    public static String decrypt(String payload) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(payload);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("payload is not base64", e);
        }
        if (data.length < 32 || !Arrays.equals(Arrays.copyOf(data, 8), SALTED)) {
            throw new IllegalArgumentException("payload is not Salted__ + salt + ciphertext");
        }
        byte[] salt = Arrays.copyOfRange(data, 8, 16);
        try {
            byte[] keyIv = new byte[48];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] block = new byte[0];
            for (int filled = 0; filled < keyIv.length; filled += block.length) {
                md5.update(block);
                md5.update(PASSPHRASE);
                md5.update(salt);
                block = md5.digest();
                System.arraycopy(block, 0, keyIv, filled, Math.min(block.length, keyIv.length - filled));
            }
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
            return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("payload does not decrypt", e);
        }
    }
}
