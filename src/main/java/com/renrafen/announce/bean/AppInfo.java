package com.renrafen.announce.bean;

import android.graphics.drawable.Drawable;

/**
 * One launchable app of the per-app list. weights is 1 for a user app and 0 for a system app.
 */
public class AppInfo {
    private Drawable icon;
    private String name;
    private String packageName;
    private int uid;
    private int weights;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getWeights() {
        return weights;
    }

    public void setWeights(int weights) {
        this.weights = weights;
    }
}
