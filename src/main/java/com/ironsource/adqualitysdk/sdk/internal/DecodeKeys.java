package com.ironsource.adqualitysdk.sdk.internal;

/**
 * The state DeviceInfoCollector.decodeText works through, under lock. The hidden strings are not
 * decoded here (their data is not in this project), so decode refuses.
 */
final class DecodeKeys {
    static final Object lock = new Object();
    static int position;
    static int keyIndex;

    private DecodeKeys() {
    }

    static char[] decode(long key, char[] data, int lengthKey) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
