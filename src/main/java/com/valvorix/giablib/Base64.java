/*
 * Decodes with the platform base64 decoder and its default flags. Bad input raises
 * IllegalArgumentException, which is rethrown as the checked Base64DecoderException with the same
 * message.
 */
package com.valvorix.giablib;

/**
 * Decodes the base64 keys and signatures of purchases.
 */
public class Base64 {
    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
