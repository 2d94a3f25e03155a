// Stand-in for a Google Mobile Ads load error.
package com.google.android.gms.ads;

/**
 * No getter exposes the code here, unlike the Google Mobile Ads getCode.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
