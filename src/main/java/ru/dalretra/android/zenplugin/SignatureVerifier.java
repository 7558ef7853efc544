/*
 * Checks a Base64-encoded signature over raw data against one RSA public key. The key is parsed
 * from an embedded Base64 X.509 string on first use and kept in a static volatile field, so later
 * calls skip parsing. The check itself is delegated to ZenUtils.verifySignature.
 */
package ru.dalretra.android.zenplugin;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import ru.dalretra.android.support.ZenUtils;

abstract class SignatureVerifier {
    private static volatile PublicKey publicKey;

    static boolean verify(final byte[] data, final byte[] signature) {
        // Double-checked locking: the volatile read avoids taking the lock once the key exists,
        // and the second check inside the lock stops two threads from both building it.
        if (publicKey == null) {
            synchronized (ZenPlugin.class) {
                if (publicKey == null) {
                    try {
                        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAmVy1P8ZncxvLWpqWElBVK1eaTb4LAge30oJjFay34WgtwKInPaiefOrl1u/8nSTbEYRi69yy81KBMbDlF+9uWiLKncoQwW03NCWd49JROiwSNzZuXy41WLwzgnQDsoYxxHNkYA+lm1jXLWRBpwDYxEcKfRmtp8xElttNSRCg2qh+RIkYwJToY6qei/weHQ+77pUCJjch8S347L2tfzEXNmttz0qy+ktZVfZZlz7n2o44/lemZhemYwZ5NJX33wn1/0xhv0jmcKMwLTB/6yzFghRFktSvemtRP/JMWYW+7JPUHaNvdQ8LnsSGglZJVbCfaxdMK8LGX1Lk3dWeotSeuXe9YyeXXA3UeSvk2kWQP1W/SQCDlwtwQ3gp9uMX0slpO6dO2wjgsXiuQhtDhJULtm1kyvR6vyAa8QiIXLF14bIb0DId8qfJQDwemTaNqj6d5rC90d1W2LZkoVdfOLwUOuG/EkGWBJRqBYDSG2Tgjxhm5MctnlkZ2dPFUa5AkI2iuOCHE7CE2/9VV3VDqomZQi4tFVaI+N4DzMmwwZIvwk/28P8NbCjccu6A+LaZEqjErnPNNLvhcm4pZwLNdpEchLwpjq1BF7l7XpyqfMFm3Uzl6n9HZm0uMHjhjoxJ2+inYaG5jr5MwRYVEvepnxtOWcBtaPbzo3PW/FXnA1i0uP0CAwEAAQ=="
                                .getBytes(), Base64.DEFAULT));
                        publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
                    } catch (Exception e) {
                        // On any parse failure the key stays null, so the next call tries to parse
                        // it again.
                        publicKey = null;
                    }
                }
            }
        }
        // A null signature is passed on as null rather than being Base64-decoded.
        return ZenUtils.verifySignature(data, signature == null ? null : Base64.decode(signature, Base64.DEFAULT), publicKey);
    }
}
