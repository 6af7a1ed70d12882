/*
 * Builds a JSON object of device, user and session details for the SDK. buildDeviceInfo starts
 * from the caller's object or a new one and always adds the advertising ID, plus the user ID when
 * it is present. With collectContent it also adds the start time, user agent, install time,
 * locale, network type, time-zone offset, SDK version, identifier, model, manufacturer and session
 * ID. It then passes the object to helper utilities for provider, storage, network, battery,
 * screen, app and time data, and appends optional extra JSON. JSON keys are produced at runtime by
 * two static decoders, and each decoder guards its shared static state with its own lock.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device and session info into a JSON object.
 */
public class DeviceInfoCollector {
    private Context context;
    private DeviceDataSource dataSource;
    /**
     * Added to the output only when positive, so passing 0 leaves it out.
     */
    private long startTime;

    public DeviceInfoCollector(Context context, DeviceDataSource dataSource, long startTime) {
        this.context = context;
        this.dataSource = dataSource;
        this.startTime = startTime;
        new AppContextHelper(context);
    }

    public JSONObject buildDeviceInfo(JSONObject deviceInfo, boolean addInitInfo, boolean collectContent, boolean getLocation) throws JSONException {
        // A null argument yields a new empty object; either way, the result of
        // DeviceJsonUtil.copyOf is the object that gets filled and returned.
        JSONObject result = (deviceInfo != null) ? deviceInfo : new JSONObject();
        result = DeviceJsonUtil.copyOf(result);

        float complexZero = TypedValue.complexToFloat(0);
        float pointLength = PointF.length(0.0F, 0.0F);
        // The advertising ID is added whatever the three flags are.
        result.put(decryptString((complexZero > 0.0F ? 1 : complexZero == 0.0F ? 0 : -1) - 1808072547, (byte) (-129 - TextUtils.lastIndexOf("", '0', 0)), (short) KeyEvent.normalizeMetaState(0), ImageFormat.getBitsPerPixel(0) + 1054740032, -126 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)).intern(), dataSource.getAdvertisingId());
        String uid = dataSource.getUserId();
        // TextUtils.isEmpty is true for both null and "", so neither case adds a user ID entry.
        if (!TextUtils.isEmpty(uid))
            result.put(decryptString((byte) KeyEvent.getModifierMetaStateMask() - 1808072540, (byte) (TextUtils.getOffsetBefore("", 0) + 73), (short) (ViewConfiguration.getJumpTapTimeout() >> 16), (ViewConfiguration.getJumpTapTimeout() >> 16) + 1054740039, -126 - (android.os.Process.myTid() >> 22)).intern(), uid);

        // When false, only the advertising ID and user ID are added, and addInitInfo and
        // getLocation have no effect.
        if (collectContent) {
            if (startTime > 0)
                result.put(decryptString(-1808072537 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (byte) (114 - ExpandableListView.getPackedPositionChild(0L)), (short) View.MeasureSpec.makeMeasureSpec(0, 0), 1054740042 - Color.alpha(0), TextUtils.indexOf("", "", 0, 0) - 126).intern(), startTime);
            result.put(decryptString(-1808072533 - TextUtils.indexOf("", "", 0, 0), (byte) (80 - Color.green(0)), (short) TextUtils.indexOf("", ""), TextUtils.getTrimmedLength("") + 1054740033, -125 - Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L)).intern(), dataSource.getUserAgent());
            result.put(decryptString(-1808072528 - Color.blue(0), (byte) ((byte) KeyEvent.getModifierMetaStateMask() - 43), (short) (ViewConfiguration.getPressedStateDuration() >> 16), 1054740034 - TextUtils.getOffsetBefore("", 0), -125 - Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L)).intern(), dataSource.getInstallTime());
            result.put(decodeText("", ViewConfiguration.getFadingEdgeLength() >> 16).intern(), dataSource.getLocale());
            float networkComplexZero = TypedValue.complexToFloat(0);
            result.put(decryptString(-1808072525 - (android.os.Process.myPid() >> 22), (byte) ((networkComplexZero > 0.0F ? 1 : networkComplexZero == 0.0F ? 0 : -1) - 39), (short) (ViewConfiguration.getEdgeSlop() >> 16), 1054740050 - TextUtils.indexOf("", '0', 0, 0), TextUtils.getTrimmedLength("") - 126).intern(), dataSource.getNetworkType());
            // The raw offset in milliseconds divided by 3,600,000 gives hours as a double, so
            // 19,800,000 ms becomes 5.5; getRawOffset leaves daylight saving out.
            result.put(decryptString(KeyEvent.keyCodeFromString("") - 1808072523, (byte) (Color.argb(0, 0, 0, 0) - 91), (short) KeyEvent.normalizeMetaState(0), Long.compare(SystemClock.elapsedRealtime(), 0L) + 1054740049, (ViewConfiguration.getLongPressTimeout() >> 16) - 126).intern(), Calendar.getInstance().getTimeZone().getRawOffset() / 3.6E06);

            result.put(decryptString(-1808072473 - AndroidCharacter.getMirror('0'), (byte) (KeyEvent.normalizeMetaState(0) + 38), (short) (48 - AndroidCharacter.getMirror('0')), MotionEvent.axisFromString("") + 1054740051, -127 - TextUtils.lastIndexOf("", '0', 0, 0)).intern(), IronSourceAdQuality.getSDKVersion());

            result.put(decodeText("", -1 - TextUtils.indexOf("", '0', 0)).intern(), DeviceInfoProvider.getIdentifier());
            result.put(decodeText("", ViewConfiguration.getKeyRepeatTimeout() >> 16).intern(), Build.MODEL);

            result.put(decryptString(-1808072515 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L), (byte) (Long.compare(SystemClock.currentThreadTimeMillis(), -1L) - 10), (short) (Long.compare(ViewConfiguration.getZoomControlsTimeout(), 0L) - 1), (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1054740043, Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L) - 127).intern(), Build.MANUFACTURER);

            // Unlike the other entries, this value comes from decryptString rather than from the
            // data source or the platform.
            result.put(decodeText("", -1 - Long.compare(ExpandableListView.getPackedPositionForChild(0, 0), 0L)).intern(), decryptString((ViewConfiguration.getMinimumFlingVelocity() >> 16) - 1808072504, (byte) (76 - TextUtils.lastIndexOf("", '0')), (short) Color.alpha(0), 1054740030 - MotionEvent.axisFromString(""), View.MeasureSpec.getMode(0) - 126).intern());

            result.put(decryptString(-1808072498 - TextUtils.lastIndexOf("", '0', 0), (byte) (-23 - Long.compare(SystemClock.elapsedRealtime(), 0L)), (short) (-1 - TextUtils.indexOf("", '0', 0)), 1054740045 - (KeyEvent.getMaxKeyCode() >> 16), -126 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern(), SessionInfoUtil.getSessionId());

            // Each helper receives result and writes its fields into it directly; getLocation is
            // passed only to the network helper.
            DeviceInfoProvider.addProviderInfo(context, result);
            SessionInfoUtil.addStorageInfo(context, result);
            SessionInfoUtil.addNetworkInfo(context, result, getLocation);
            SessionInfoUtil.addBatteryInfo(result);
            SessionInfoUtil.addScreenInfo(result);

            result.put(decryptString(-1808072493 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L), (byte) (ExpandableListView.getPackedPositionType(0L) + 8), (short) View.MeasureSpec.getSize(0), 1054740043 - ExpandableListView.getPackedPositionChild(0L), View.MeasureSpec.getMode(0) - 126).intern(), addInitInfo);
            SessionInfoUtil.addAppInfo(context, result);
            SessionInfoUtil.addTimeInfo(result);

            JSONObject extra = null;
            try {

                // Any exception here, for example from an unparsable extra string, is logged and
                // skipped, so the rest of result is still returned.
                extra = new JSONObject(dataSource.getExtraJson());
                // An empty extra object is not attached.
                if (extra.length() > 0) {
                    result.putOpt(decodeText("", 1 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L)).intern(), extra);
                }
            } catch (Exception e) {
                ErrorLogger.logError(decodeText("", View.combineMeasuredStates(0, 0)).intern(), decodeText("", View.resolveSize(0, 0)).intern(), e);
            }
        }

        return result;
    }

    private static long decodeKey = 8087630086255082120L;
    private static int keySalt = -1054739934;
    /**
     * bytePool is initialized and never reassigned in this class, so the byte branches of
     * decryptString are the ones taken.
     */
    private static short[] shortPool;
    private static byte[] bytePool = {};
    private static int shift = 125;
    private static int offset = 1808072547;

    public final DeviceDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Builds a string one char at a time: the first char comes from seed plus keySalt, and each
     * later char is the previous char plus key XOR (pool symbol + symbolOffset). Pool symbols are
     * read backward from a computed index.
     */
    private static String decryptString(int start, byte key, short symbolOffset, int seed, int lengthCode) {
        String result;
        // DecodeState fields are static and shared by every call, so the lock keeps concurrent
        // calls from corrupting each other's index and running chars.
        synchronized (DecodeState.lock) {
            StringBuilder chain = new StringBuilder();

            // With shift 125, a lengthCode of -125 gives length 0, which returns an empty string,
            // and -126 gives -1, which reads the length from the pool instead.
            int length = shift + lengthCode;
            boolean lengthFromPool = length == -1; // -1 means the length is read from the pool
            if (lengthFromPool) {
                if (bytePool != null)
                    length = (byte) (bytePool[offset + start] + shift);
                else
                    length = (short) (shortPool[offset + start] + shift);
            }

            if (length > 0) {
                // Points at the last symbol of this string's run, one further when the length
                // itself was read from the pool; the loop then walks it downward.
                DecodeState.index = start + length - 2 + offset + (lengthFromPool ? 1 : 0);
                DecodeState.key = key;
                DecodeState.current = (char) (seed + keySalt);
                chain.append(DecodeState.current);
                DecodeState.previous = DecodeState.current;
                DecodeState.count = 1;

                while (DecodeState.count < length) {
                    if (bytePool != null) {
                        byte nextSymbol = bytePool[DecodeState.index--];
                        // The byte cast wraps the sum before the XOR, and each char adds to the
                        // previous one, so the deltas accumulate.
                        DecodeState.current = (char)(DecodeState.previous + (DecodeState.key ^ (byte)(nextSymbol + symbolOffset)));
                    } else {
                        short nextSymbol = shortPool[DecodeState.index--];
                        DecodeState.current = (char)(DecodeState.previous + (DecodeState.key ^ (short)(nextSymbol + symbolOffset)));
                    }

                    chain.append(DecodeState.current);
                    DecodeState.previous = DecodeState.current;
                    DecodeState.count++;
                }
            }

            result = chain.toString();
        }
        return result;
    }

    /**
     * Passes the text chars, or null for a null text, to DecodeKeys.decode together with
     * lengthKey. It then XOR-unmasks every char after the first four and returns only those chars.
     */
    private static String decodeText(String text, int lengthKey) {
        char[] textChars = null;

        if (text != null)
            textChars = text.toCharArray();

        String result;
        synchronized (DecodeKeys.lock) {
            char[] chain = DecodeKeys.decode(decodeKey, textChars, lengthKey);
            // The first four chars serve as a rolling key, so unmasking starts at position 4.
            DecodeKeys.position = 4;
            while (DecodeKeys.position < chain.length) {
                DecodeKeys.keyIndex = (DecodeKeys.position - 4);
                // Each char is XORed with the key char at position mod 4, so positions 4, 5, 6, 7
                // use key chars 0, 1, 2, 3, and the cycle repeats.
                chain[DecodeKeys.position] ^= chain[DecodeKeys.position % 4];
                // The long product decodeKey × (position − 4) is narrowed to a char by the
                // compound assignment, so only its low 16 bits take effect.
                chain[DecodeKeys.position] ^= (decodeKey * DecodeKeys.keyIndex);
                DecodeKeys.position++;
            }
            // Returns only the chars after the first four, which drops the key prefix.
            result = new String(chain, 4, chain.length - 4);
        }
        return result;
    }
}
