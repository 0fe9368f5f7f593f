/*
 * Stand-in for Facebook Audience Network's AdSize (an ad service that cannot run here): the
 * members this project calls, written for it.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50),
    RECTANGLE_HEIGHT_250(250);

    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
