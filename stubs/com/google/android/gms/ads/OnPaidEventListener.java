/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
