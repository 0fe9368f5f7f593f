package com.renrafen.announce;

import android.app.Application;

/**
 * Keeps the process's application instance for code that has no context of its own, such as
 * DatabaseTools and the permission callbacks.
 */
public class AnnounceApplication extends Application {

    private static AnnounceApplication sInstance;

    public static AnnounceApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
