package com.renrafen.lib.autotestlib;

import android.content.Context;

import java.util.Map;

/**
 * Records test events: onSetAutoTestLog stores an event and may show it in the float window,
 * onSaveTestLogOnly only stores it.
 */
public abstract class AutoTestManger {

    protected abstract void onSetAutoTestLog(Context context, String eventName, Map<String, String> map);

    public abstract void onSetAutoTestLog(Context context, String eventName);

    public abstract void onSaveTestLogOnly(Context context, String eventName, Map<String, String> map);

    public abstract void onSaveTestLogOnly(Context context, String eventName);
}
