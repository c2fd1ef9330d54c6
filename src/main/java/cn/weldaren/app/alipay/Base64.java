/*
 * Thin wrapper over java.util.Base64: the MIME decoder skips line breaks in key text, and the
 * basic encoder writes none.
 */
package cn.weldaren.app.alipay;

/**
 * Base64 text for SignUtils: decode reads a key (line breaks allowed), encode writes a signature.
 */
public final class Base64 {

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
