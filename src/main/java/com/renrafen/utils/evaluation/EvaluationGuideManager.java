/*
 * Entry points that create a fresh EvaluationGuideDialog per call, optionally with a custom
 * IEvaluationOperate, and show it subject to that operate's check. The Activity overloads finish
 * the Activity on any dismissal, whether through close, confirm or an outside touch. Java chooses
 * the overload from the static type of the argument, so an Activity held in a Context variable
 * gets the variant that does not finish it.
 */
package com.renrafen.utils.evaluation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.renrafen.utils.UtilsPreference;

public class EvaluationGuideManager {
    public void showEvaluationGuideDialog(Context context) {
        EvaluationGuideDialog evaluationGuideDialog = new EvaluationGuideDialog(context);
        evaluationGuideDialog.show();
    }

    public void showEvaluationGuideDialog(final Activity activity) {
        EvaluationGuideDialog evaluationGuideDialog = new EvaluationGuideDialog(activity);
        evaluationGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs only if the dialog was shown and then dismissed; when show declines, the
                // activity stays open.
                activity.finish();
            }
        });
        evaluationGuideDialog.show();
    }

    public void showEvaluationGuideDialog(Context context, EvaluationGuideDialog.IEvaluationOperate evaluationOperate) {
        EvaluationGuideDialog evaluationGuideDialog = new EvaluationGuideDialog(context);
        evaluationGuideDialog.setEvaluationOperate(evaluationOperate);
        evaluationGuideDialog.show();
    }

    public void showEvaluationGuideDialog(final Activity activity, EvaluationGuideDialog.IEvaluationOperate evaluationOperate) {
        EvaluationGuideDialog evaluationGuideDialog = new EvaluationGuideDialog(activity);
        evaluationGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        evaluationGuideDialog.setEvaluationOperate(evaluationOperate);
        evaluationGuideDialog.show();
    }

    /**
     * 是否是第一次展示
     *
     * @param context
     * @return
     */
    public boolean isFirstShow(Context context) {
        // Reads the same flag that DefaultEvaluationOperate checks; a custom operate may decide
        // differently.
        return UtilsPreference.isFirstShowEvaluate(context);
    }
}
