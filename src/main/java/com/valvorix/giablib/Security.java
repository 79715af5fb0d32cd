/*
 * Decodes the base64 text and parses it as an X.509-encoded RSA public key. A decode failure or
 * any key parsing error is rethrown as an IllegalArgumentException that wraps the cause.
 */
package com.valvorix.giablib;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Builds the app's public key that purchase signatures are verified with.
 */
public class Security {
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(encodedPublicKey)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
