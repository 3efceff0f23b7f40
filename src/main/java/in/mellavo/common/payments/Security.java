/*
 * Verifies a purchase by decoding the base64 key into an RSA public key through an X.509 spec and
 * decoding the base64 signature. A SHA1withRSA verifier then checks the signature against the
 * UTF-8 bytes of the signed data. Missing input and every failure along the way give false, so
 * callers never see an exception.
 */
package in.mellavo.common.payments;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by Google Play with the app's public key.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * base64PublicKey is the app's Play public key (X.509, base64); signedData is the purchase's
     * original JSON and signature its base64 SHA1withRSA signature. An empty or malformed key,
     * empty data or a signature that does not verify all give false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and the empty string alike, so null arguments return false
        // here instead of throwing.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The bytes must match exactly what was signed, so reformatting the JSON before this
            // call would make verification fail.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(signatureBytes);
        } catch (Exception e) {
            // A key or signature that is not valid base64 or not a valid RSA key lands here.
            return false;
        }
    }
}
