/*
 * Adds session and device facts to a JSON object the caller passes in; each add method puts its
 * own keys beside what is already there. The methods share no state except the session id, which
 * is fixed when the class loads, so they can be called in any order. addBatteryInfo reads the
 * context AppContextHelper keeps, while the others use the context passed in or system resources.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.StatFs;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;
import java.util.UUID;

public final class SessionInfoUtil {
    // One session a process
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private SessionInfoUtil() {
    }

    /**
     * Returns the same id for every call in the process.
     */
    public static String getSessionId() {
        return SESSION_ID;
    }

    public static void addStorageInfo(Context context, JSONObject json) throws JSONException {
        // Sizes are in bytes, for the filesystem holding the app's files directory.
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        json.put("freeStorage", stat.getAvailableBytes());
        json.put("totalStorage", stat.getTotalBytes());
    }

    /** The active network, and the last known location only when asked and permitted. */
    public static void addNetworkInfo(Context context, JSONObject json, boolean getLocation) throws JSONException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network writes connected as false and leaves
        // connectionType out.
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        json.put("connected", network != null && network.isConnected());
        if (network != null) json.put("connectionType", network.getTypeName());
        // The network keys are written before this return, so they stay even when no location is
        // asked for.
        if (!getLocation) return;
        try {
            LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The passive provider gives the last fix other apps obtained, without starting a new
            // one, and may give null.
            Location location = locations.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
            }
        } catch (SecurityException e) {
            // A denied permission is logged and skipped; the network keys already put remain.
            ErrorLogger.logError("SessionInfoUtil", "No location permission", e);
        }
    }

    public static void addBatteryInfo(JSONObject json) throws JSONException {
        BatteryManager battery = (BatteryManager) AppContextHelper.getContext().getSystemService(Context.BATTERY_SERVICE);
        if (battery == null) return;
        // Capacity is the charge as a percentage, 0 to 100.
        json.put("batteryLevel", battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        json.put("charging", battery.isCharging());
    }

    public static void addScreenInfo(JSONObject json) throws JSONException {
        // System resources give the whole device's display, not metrics adjusted to this app's
        // configuration.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        json.put("screenWidth", metrics.widthPixels);
        json.put("screenHeight", metrics.heightPixels);
        json.put("screenDensity", metrics.density);
    }

    public static void addAppInfo(Context context, JSONObject json) throws JSONException {
        json.put("appPackage", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("appVersion", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // appPackage is already in the JSON; only appVersion is left out.
            ErrorLogger.logError("SessionInfoUtil", "Package not found", e);
        }
    }

    public static void addTimeInfo(JSONObject json) throws JSONException {
        json.put("time", System.currentTimeMillis());
        json.put("timeZone", TimeZone.getDefault().getID());
    }
}
