/* Stand-in for the Facebook Android SDK 3's error of a failed Graph request. */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        return new FacebookException(errorMessage);
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
