/*
 * Stand-in for Facebook Audience Network's AdError (an ad service that cannot run here): the
 * members this project calls, written for it.
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
