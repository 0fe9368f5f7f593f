/*
 * AppCompatDialog that keeps the Context it was built with and refuses to show once CommonUtil no
 * longer accepts that context; EvaluationGuideDialog builds on it.
 */
package com.renrafen.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;

public class CallerAppCompatDialog extends AppCompatDialog implements IAlive {

    protected Context mContext;

    public CallerAppCompatDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CallerAppCompatDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected CallerAppCompatDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void show() {
        // Skips the call when the context is no longer valid or the dialog is already on screen,
        // so repeated show calls do not show it again.
        if (isAlive() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public boolean isAlive() {
        return CommonUtil.isValidateContext(mContext);
    }
}
