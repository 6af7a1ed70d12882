/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads;

public class MediaContent {
    private final boolean hasVideoContent;
    private final float aspectRatio;
    private final float duration;

    public MediaContent(boolean hasVideoContent, float aspectRatio, float duration) {
        this.hasVideoContent = hasVideoContent;
        this.aspectRatio = aspectRatio;
        this.duration = duration;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getDuration() {
        return duration;
    }
}
