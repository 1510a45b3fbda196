/*
 * Checks a base64 signature over a string's UTF-8 bytes with a base64 X.509 RSA public key, giving
 * false instead of throwing.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    public static boolean verify(String data, String signature, String base64PublicKey, String algorithm) {
        try {
            Signature verifier;
            // Only this name, in any case, selects PSS with SHA-256, MGF1-SHA-256 and a 32-byte
            // salt; any other name, null included, uses PKCS#1 SHA256WithRSA.
            if ("SHA256WithRSA/PSS".equalsIgnoreCase(algorithm)) {
                verifier = Signature.getInstance("RSASSA-PSS");
                verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            } else {
                verifier = Signature.getInstance("SHA256WithRSA");
            }
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
