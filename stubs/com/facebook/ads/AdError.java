// Stand-in for an Audience Network error.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * The error carries only a message here, while the Audience Network AdError also has an error
     * code.
     */
    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
