/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, keyed from a password,
 * and hashes strings with MD5. encrypt emits uppercase hex through bytesToHex, and decrypt reads
 * that hex back through hexToBytes, so each expects the other's format. String bytes use the
 * platform default charset on both sides. md5 returns lowercase hex.
 */
package cn.weldaren.app.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CyptoUtils {
    public static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * DESKeySpec uses the first 8 bytes of the password and throws for fewer. That exception, or a
     * null password, is caught, and null is returned.
     */
    public static String encrypt(String password, String plainText) {
        // on failure null is returned, never the plain text
        String encryptedText = null;
        if (plainText == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory secretkeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = secretkeyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,
                    new IvParameterSpec("12345678".getBytes()));
            // 8 plaintext bytes pad to a second full block, giving 16 ciphertext bytes and 32 hex
            // characters.
            encryptedText = bytesToHex(cipher.doFinal(plainText.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    /**
     * A wrong password, bad padding, non-hex text or an odd length all land in the catch. The
     * return value alone therefore does not show whether decryption happened.
     */
    public static String decrypt(String password, String cryptedText) {
        // on failure the input is returned unchanged
        String plainText = cryptedText;
        if (cryptedText == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory secretkeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = secretkeyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey,
                    new IvParameterSpec("12345678".getBytes()));
            // hexToBytes reads the hex string's own bytes, two characters per output byte. Upper-
            // and lowercase digits both parse.
            plainText = new String(cipher.doFinal(hexToBytes(cryptedText.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }

    /**
     * Masking with 0xFF stops a negative byte from printing as a sign-extended int, and single
     * digits get a leading zero. Byte -1 gives FF and byte 10 gives 0A after uppercasing. A null
     * array yields an empty string.
     */
    private static String bytesToHex(byte data[]) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) stringBuilder.append('0');
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase();
    }

    private static byte[] hexToBytes(byte data[]) {
        // An odd length cannot split into pairs and is rejected. "0AFF" gives the bytes 10 and -1.
        if (data.length % 2 != 0) throw new IllegalArgumentException();
        byte bytes[] = new byte[data.length / 2];
        for (int i = 0; i < data.length; i += 2) bytes[i / 2] = (byte) Integer.parseInt(new String(data, i, 2), 16);
        return bytes;
    }

    /**
     * Returns the empty string on failure. A null data throws inside the try, so it also yields
     * the empty string.
     */
    public static String md5(String data) {
        String hexString = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestedMsg = messageDigest.digest(data.getBytes());
            hexString = toHexString(digestedMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * The lowercase counterpart of bytesToHex. A 16-byte MD5 digest always gives 32 characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i] & 0xff;
            if (j < 16) {
                sBuffer.append("0");
            }
            sBuffer.append(Integer.toHexString(j));
        }
        return sBuffer.toString();
    }
}
