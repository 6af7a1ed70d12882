/*
 * Holds the placement and size settings for a native banner ad: gravity, AdChoices corner, custom
 * width and height, collapsibility, layout name and a secondary collapse button flag. Every
 * constructor delegates to the six-argument one, and the string-gravity form first maps its text
 * through getGravity(String). Gravity and the AdChoices position are fixed once built, while the
 * other settings can be changed later through setters.
 */
package com.google.unity.ads;

import android.util.Log;
import android.view.Gravity;

public class BannerOption {

    /**
     * Order matters: getAdchoicesPosition treats TOP_LEFT and BOTTOM_LEFT as the lowest and
     * highest valid values.
     */
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;
        
    static final String TAG = "Unity-NativeBannerAd";
    private boolean isCollapsible = true;
    private final int gravity;
    private final int adInfoPos;
    /**
     * The default and five-argument constructors pass -1 here and for the height when no size is
     * given.
     */
    private int customHeight = -1;
    private int customWidth = -1;
    private String layout = "";
    /**
     * No constructor sets this flag, so it stays false unless setCanUseSecondaryCollapseButton is
     * called. toString leaves it out.
     */
    private boolean canUseSecondaryCollapseButton = false;

    public BannerOption(int gravity, int customWidth, int customHeight, boolean isCollapsible, String layout, int adChoicesPos) {

        this.gravity = gravity;
        // The raw AdChoices position is clamped here, so getAdInfoPos never returns a value
        // outside 0 to 3.
        this.adInfoPos = getAdchoicesPosition(adChoicesPos);
        this.customWidth = customWidth;
        this.customHeight = customHeight;
        
        this.isCollapsible = isCollapsible;
        this.layout = layout;
                
    }
    
    public BannerOption() {        
        // Defaults are bottom-centre gravity, no custom size, collapsible, an empty layout and a
        // top-left AdChoices badge.
        this(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1, -1, true, "", ADCHOICES_TOP_LEFT);        
    }
    
    public BannerOption(int gravity, int customHeight, boolean isCollapsible, String layout, int adChoicesPos) {
       
        // The width is always -1 on this path, and only the height is taken from the caller.
        this(gravity, -1, customHeight, isCollapsible, layout, adChoicesPos);
    }

    public BannerOption(String gravity, int customWidth, int customHeight, boolean isCollapsible, String layout, int adChoicesPos) {
       
        // The name is resolved first, so "top" becomes TOP | CENTER_HORIZONTAL before the main
        // constructor runs.
        this(getGravity(gravity), customWidth, customHeight, isCollapsible, layout, adChoicesPos);
    }    
        
    public boolean isCollapsible() {
        return isCollapsible;
    }

    public int getGravity() {
        return gravity;
    }

    public int getAdInfoPos() {
        return adInfoPos;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public int getCustomWidth() {
        return customWidth;
    }

    public String getLayout() {
        return layout;
    }

    public void setCollapsible(boolean collapsible) {
        isCollapsible = collapsible;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setCanUseSecondaryCollapseButton(boolean enabled) {
        // Every call writes a debug log line, even when the value is unchanged.
        Log.d(TAG, "Use f button: " + enabled);
        this.canUseSecondaryCollapseButton = enabled;
    }

    public boolean getCanUseSecondaryCollapseButton() {
        return canUseSecondaryCollapseButton;
    }

    public static int getGravity(String position) {
        // Matching is exact and case-sensitive, so "Top" or "bottom" falls to the bottom-centre
        // default. A null name throws a NullPointerException from the string switch.
        switch (position) {
            case "left":
                return Gravity.LEFT;
            case "right":
                return Gravity.RIGHT;
            case "top":
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case "center":
                return Gravity.CENTER;
            case "center-vertical":
                return Gravity.CENTER_VERTICAL;
            case "center-horizontal":
                return Gravity.CENTER_HORIZONTAL;
            default: return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    @Override
    public String toString() {
        return "BannerOption{" +
                "isCollapsible=" + isCollapsible +
                ", gravity=" + gravity +
                ", adInfoPos=" + adInfoPos +
                ", customHeight=" + customHeight +
                ", customWidth=" + customWidth +
                ", layout='" + layout + '\'' +
                '}';
    }

        
    /**
     * Positions 0 through 3 are kept as given; anything outside that range, such as -1 or 7, falls
     * back to ADCHOICES_TOP_LEFT.
     */
    private int getAdchoicesPosition(int position) {
        if (position < ADCHOICES_TOP_LEFT || position > ADCHOICES_BOTTOM_LEFT)
            return ADCHOICES_TOP_LEFT;
        return position;
    }

}
