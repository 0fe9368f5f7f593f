package com.renrafen.announce.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes toasts on the application context, so a toast never holds on to a closing screen.
 */
public class ToastCompat {

    private ToastCompat() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
