/*
 * Stand-in for Google Play billing's result (billing is not rebuilt): a response code and its message.
 */
package com.alterio.lovedance.util;

public class IabResult {

    private final int response;
    private final String message;

    /**
     * The message is kept as given; Google's IabResult appends the response's description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
