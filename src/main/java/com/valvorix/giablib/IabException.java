/*
 * A checked exception that also stores its response code and message as an IabResult in mResult.
 */
package com.valvorix.giablib;

/**
 * Thrown when a blocking billing operation fails.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        super(message);
        mResult = new IabResult(response, message);
    }
}
