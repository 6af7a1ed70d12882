package com.ironsource.adqualitysdk.sdk.internal;

/**
 * The state DeviceInfoCollector.decryptString works through, under lock. Its data (bytePool) is
 * empty here, so nothing is decoded.
 */
final class DecodeState {
    static final Object lock = new Object();
    static int index;
    static byte key;
    static char current;
    static char previous;
    static int count;

    private DecodeState() {
    }
}
