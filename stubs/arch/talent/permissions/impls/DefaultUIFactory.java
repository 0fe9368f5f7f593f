/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.impls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Builds the rationale and notice dialogs from a bundle of their texts.
 */
public class DefaultUIFactory {
    private static final String KEY_TITLE = "title";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_THEME = "theme";

    private DefaultUIFactory() {
    }

    /**
     * theme is the dialog's theme resource, 0 for the default one.
     */
    public static Bundle toDefaultRationBundle(String title, String positive, String negative, String message, int theme) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_POSITIVE, positive);
        bundle.putString(KEY_NEGATIVE, negative);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putInt(KEY_THEME, theme);
        return bundle;
    }

    public static void showDialog(Context context, Bundle bundle, DialogInterface.OnClickListener onPositive,
                                  DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(context, bundle.getInt(KEY_THEME))
                .setTitle(bundle.getString(KEY_TITLE))
                .setMessage(bundle.getString(KEY_MESSAGE))
                .setPositiveButton(bundle.getString(KEY_POSITIVE), onPositive)
                .setNegativeButton(bundle.getString(KEY_NEGATIVE), onNegative)
                .setCancelable(false)
                .show();
    }
}
