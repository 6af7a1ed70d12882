/*
 * Static helpers that read the device's Android ID and its mobile carrier details.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoProvider {
    private DeviceInfoProvider() {
    }

    /** The device's Android ID, read through the context AppContextHelper keeps. */
    public static String getIdentifier() {
        // Depends on AppContextHelper having been constructed, since it reads that stored context.
        return Settings.Secure.getString(AppContextHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The mobile network provider: operator name and country. */
    public static void addProviderInfo(Context context, JSONObject json) throws JSONException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service nothing is added, so the carrier keys are then absent from
        // the JSON.
        if (telephony == null) return;
        json.put("carrier", telephony.getNetworkOperatorName());
        json.put("carrierCountry", telephony.getNetworkCountryIso());
    }
}
