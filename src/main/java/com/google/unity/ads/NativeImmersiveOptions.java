package com.google.unity.ads;

public class NativeImmersiveOptions {
    private int adChoicePosition;

    public NativeImmersiveOptions(int adChoicePosition) {
        this.adChoicePosition = adChoicePosition;
    }

    /**
     * Values outside 0 to 3 fall back to 0, so -1 and 7 both give 0.
     */
    public int getAdChoicePosition() {
        if (adChoicePosition < 0 || adChoicePosition > 3) { return 0; }
        else { return adChoicePosition; }
    }
}
