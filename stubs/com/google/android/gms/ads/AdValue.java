/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads;

public class AdValue {
    private final int precisionType;
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(int precisionType, long valueMicros, String currencyCode) {
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
