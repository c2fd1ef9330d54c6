/*
 * Signs a string with an RSA private key using SHA1withRSA and returns the signature as text. The
 * key is given as Base64 text of PKCS#8 key bytes, the content is signed as its UTF-8 bytes, and
 * the raw signature is passed through Base64.encode.
 */
package cn.weldaren.app.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
    private static final String CHARSET = "UTF-8";

    public static String sign(String content, String privateKey) {
        try {
            // The decoded bytes must be a PKCS#8 private key; any other key format makes
            // generatePrivate throw.
            PrivateKey priKey = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));

            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

            signature.initSign(priKey);
            signature.update(content.getBytes(CHARSET));

            byte[] signed = signature.sign();
            return Base64.encode(signed);

        } catch (Exception e) {
            // Every failure here is only printed, including a bad key, an unknown algorithm or a
            // bad charset, so callers must check the result for null.
            e.printStackTrace();
        }
        return null;
    }
}
