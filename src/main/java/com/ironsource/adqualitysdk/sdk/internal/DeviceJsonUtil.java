package com.ironsource.adqualitysdk.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceJsonUtil {
    private DeviceJsonUtil() {
    }

    /** A copy, so the caller's object is left as it was. */
    public static JSONObject copyOf(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }
}
