/*
 * Checks a byte array against a Base64-encoded RSA signature, using a public key embedded as a
 * Base64 X.509 string. The key is parsed on the first call under double-checked locking on the
 * ZenPlugin class, then cached for all later calls.
 */
package ru.dalretra.android.zenplugin;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import ru.dalretra.android.support.ZenUtils;

class ZPVerifier {
    private final static String ZEN_PLUGIN_PUBLIC_KEY =
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAmVy1P8ZncxvLWpqWElBVK1eaTb4LAge30oJjFa" +
            "y34WgtwKInPaiefOrl1u/8nSTbEYRi69yy81KBMbDlF+9uWiLKncoQwW03NCWd49JROiwSNzZuXy41WLwz" +
            "gnQDsoYxxHNkYA+lm1jXLWRBpwDYxEcKfRmtp8xElttNSRCg2qh+RIkYwJToY6qei/weHQ+77pUCJjch8S" +
            "347L2tfzEXNmttz0qy+ktZVfZZlz7n2o44/lemZhemYwZ5NJX33wn1/0xhv0jmcKMwLTB/6yzFghRFktSvem" +
            "tRP/JMWYW+7JPUHaNvdQ8LnsSGglZJVbCfaxdMK8LGX1Lk3dWeotSeuXe9YyeXXA3UeSvk2kWQP1W/SQCDlw" +
            "twQ3gp9uMX0slpO6dO2wjgsXiuQhtDhJULtm1kyvR6vyAa8QiIXLF14bIb0DId8qfJQDwemTaNqj6d5rC90d" +
            "1W2LZkoVdfOLwUOuG/EkGWBJRqBYDSG2Tgjxhm5MctnlkZ2dPFUa5AkI2iuOCHE7CE2/9VV3VDqomZQi4tFV" +
            "aI+N4DzMmwwZIvwk/28P8NbCjccu6A+LaZEqjErnPNNLvhcm4pZwLNdpEchLwpjq1BF7l7XpyqfMFm3Uzl6n" +
            "9HZm0uMHjhjoxJ2+inYaG5jr5MwRYVEvepnxtOWcBtaPbzo3PW/FXnA1i0uP0CAwEAAQ==";
    /**
     * Volatile so that the unlocked null check in verifyFile sees a fully built key that another
     * thread published.
     */
    private static volatile PublicKey sPublicKey;

    static boolean verifyFile(byte[] data, byte[] signature) {
        if (sPublicKey == null) {
            synchronized (ZenPlugin.class) {
                if (sPublicKey == null) {
                    try {
                        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(ZEN_PLUGIN_PUBLIC_KEY.getBytes(), Base64.DEFAULT));
                        sPublicKey = keyFactory.generatePublic(publicKeySpec);
                    } catch (Exception e) {
                        // On any parse failure the field stays null, so the next call tries to
                        // parse the key again.
                        sPublicKey = null;
                    }
                }
            }
        }
        // The signature arrives as Base64 bytes and is decoded here; a null signature is passed on
        // as null rather than decoded.
        return ZenUtils.verify(data, signature != null ? Base64.decode(signature, Base64.DEFAULT) : signature, sPublicKey);
    }
}
