/*
 * Pairs a billing response code with its message. Only code 0 counts as success, so any other
 * value, negative or positive, is a failure; toString shows both fields.
 */
package com.valvorix.giablib;

/**
 * The result of a billing operation: a response code (0 is success) and its message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
