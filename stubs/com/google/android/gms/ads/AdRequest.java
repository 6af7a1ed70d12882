/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
