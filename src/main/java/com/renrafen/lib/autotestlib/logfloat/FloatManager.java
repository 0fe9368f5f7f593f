/*
 * Shows test events in a window above other apps. canDrawOverlayViews checks the overlay
 * permission and applyCommonPermission opens the settings screen to grant it. createOrUpdateView
 * adds one TextView window the first time drawing is allowed and afterwards only rewrites that
 * view's text. mFloatView keeps the view for the life of this object.
 */
package com.renrafen.lib.autotestlib.logfloat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.lib.autotestlib.LogBean;

/**
 * A small overlay window, above other apps, that shows the latest test event.
 */
public class FloatManager {

    private final WindowManager mWindowManager;
    private TextView mFloatView;

    public FloatManager(Context context) {
        // The window manager comes from the application context, the same context the view is
        // built on later.
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static boolean canDrawOverlayViews(Context context) {
        // Before Android 6.0 (M) the permission is given at install, so no check is made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user lets this app draw over other apps.
     */
    public static void applyCommonPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the window on the first event that may be drawn, then only replaces its text.
     */
    public void createOrUpdateView(Context context, LogBean logBean) {
        if (mFloatView == null) {
            // No view is kept without the permission, so a later call tries again once the user
            // has granted it.
            if (!canDrawOverlayViews(context)) {
                return;
            }
            mFloatView = new TextView(context.getApplicationContext());
            mFloatView.setBackgroundColor(0xCC000000);
            mFloatView.setTextColor(Color.WHITE);
            mFloatView.setPadding(12, 6, 12, 6);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            mWindowManager.addView(mFloatView, params);
        }
        // Each call replaces the text, so only the latest event shows: time, name and value on
        // three lines.
        mFloatView.setText(logBean.getTime() + "\n" + logBean.getEventName() + "\n" + logBean.getEventValue());
    }
}
