/*
 * Holds the AdChoices corner chosen by the caller and hands it to the ad loader, range-checked
 * against the NativeAdOptions constants.
 */
package com.google.unity.ads;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class NativeImmersiveOptions {
    /**
     * Stored unchecked; only the getter applies the fallback.
     */
    private int adChoicePosition;

    public NativeImmersiveOptions(int adChoicePosition) {
        this.adChoicePosition = adChoicePosition;
    }

    /**
     * Values outside 0 to 3 fall back to 0, so -1 and 7 both give 0.
     */
    public int getAdChoicePosition() {
        if (adChoicePosition < NativeAdOptions.ADCHOICES_TOP_LEFT || adChoicePosition > NativeAdOptions.ADCHOICES_BOTTOM_LEFT) { return NativeAdOptions.ADCHOICES_TOP_LEFT; }
        else { return adChoicePosition; }
    }
}
