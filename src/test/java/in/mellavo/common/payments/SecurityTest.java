/*
 * Generates two 2048-bit RSA key pairs and gives Security.verifyPurchase the first pair's public
 * key as Base64. It signs a purchase JSON with that pair's private key using SHA1withRSA. Only the
 * unchanged JSON with its own signature passes. Changed data, a signature by the other key, a
 * string that is not Base64 and an empty string must each return false rather than throw.
 */
package in.mellavo.common.payments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A purchase is accepted only with a SHA1withRSA signature of its exact JSON by the app's Play key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityTest {

    @Test
    public void acceptsOnlyAGoodSignatureByTheGivenKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair play = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // getEncoded gives the public key's X.509 SubjectPublicKeyInfo bytes; NO_WRAP keeps the
        // Base64 on one line.
        String key = Base64.encodeToString(play.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"orderId\":\"GPA.1234-5678\",\"productId\":\"in.mellavo.tripcross.coin_1\","
                + "\"purchaseState\":0,\"purchaseToken\":\"tok\"}";
        String signature = sign(play.getPrivate(), json);

        assertTrue(Security.verifyPurchase(key, json, signature));

        // Changing coin_1 to coin_50 alters the signed bytes, so the old signature no longer
        // matches.
        assertFalse("tampered data", Security.verifyPurchase(key, json.replace("coin_1", "coin_50"), signature));
        assertFalse("signed by another key", Security.verifyPurchase(key, json, sign(other.getPrivate(), json)));
        assertFalse("signature not base64", Security.verifyPurchase(key, json, "not-a-signature!"));
        assertFalse("empty signature", Security.verifyPurchase(key, json, ""));
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT breaks lines every 76 characters, so a 256-byte signature (344
        // characters) arrives with newlines, and the passing check shows the verifier accepts
        // them.
        return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
    }
}
