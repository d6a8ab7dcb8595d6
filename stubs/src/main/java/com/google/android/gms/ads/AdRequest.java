package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request; it carries nothing.
 */
public class AdRequest {
    /** The code a load fails with when the ad unit id is null or empty. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
