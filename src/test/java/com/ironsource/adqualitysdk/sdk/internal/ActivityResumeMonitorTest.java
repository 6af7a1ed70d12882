/*
 * Checks that ActivityResumeMonitor reports background only after a pause followed by 500 ms with
 * no other activity event, reports foreground at the next resume, and reports nothing after
 * release. Timing runs on the paused main looper's clock, which wait advances without sleeping.
 * The last test checks that buildDeviceInfo fails with an index error.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResumeMonitorTest {
    private final List<String> events = new ArrayList<>();
    private DeviceInfoCollector collector;
    private ActivityController<Activity> activity;
    private ActivityResumeMonitor monitor;

    @Before
    public void setUp() {
        // The SDK's context is set where the SDK sets it: by DeviceInfoCollector
        collector = new DeviceInfoCollector(RuntimeEnvironment.getApplication(), null, 0);
        // setup() drives the activity to resumed, so each test's pause is a real transition.
        activity = Robolectric.buildActivity(Activity.class).setup();
        monitor = new ActivityResumeMonitor(new ActivityResumeListener() {
            @Override
            public void onForeground(Activity activity) {
                events.add("foreground");
            }

            @Override
            public void onBackground(Activity activity) {
                events.add("background");
            }
        });
    }

    private void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsBackgroundAfterAPauseThatNothingFollowsThenForegroundAtTheNextResume() {
        activity.pause();
        // 499 ms then 1 more pins the boundary: background fires exactly 500 ms after the pause.
        wait(499);
        assertEquals(List.of(), events);
        wait(1);
        assertEquals(List.of("background"), events);
        activity.resume();
        assertEquals(List.of("background", "foreground"), events);
    }

    @Test
    public void reportsNothingWhenAnotherActivityEventFollowsInTime() {
        activity.pause();
        wait(200);
        // A resume 200 ms after the pause leaves no event at all: no background, and no
        // foreground, since none was pending.
        activity.resume();
        wait(1000);
        assertEquals(List.of(), events);
    }

    @Test
    public void reportsNothingAfterRelease() {
        // Released before any activity event, so neither the delayed background nor the resume
        // reaches the listener.
        monitor.release();
        activity.pause();
        wait(1000);
        activity.resume();
        assertEquals(List.of(), events);
    }

    @Test
    public void buildDeviceInfoStopsAtItsFirstHiddenKey() {
        // The hidden keys' data is empty in this project (see README)
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> collector.buildDeviceInfo(new JSONObject(), false, true, false));
    }
}
