/*
 * A checked exception that carries only a message; Base64.decode throws it for text it cannot
 * decode.
 */
package com.valvorix.giablib;

/**
 * Thrown when base64 text cannot be decoded.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
