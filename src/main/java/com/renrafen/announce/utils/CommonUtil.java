package com.renrafen.announce.utils;

import android.content.Context;

import com.renrafen.utils.AppUtil;
import com.renrafen.utils.evaluation.DefaultEvaluationOperate;

/**
 * The app's helpers on top of the shared com.renrafen.utils.CommonUtil.
 */
public class CommonUtil extends com.renrafen.utils.CommonUtil {

    private CommonUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    /**
     * Mails the feedback address, with the debug footer below the space left for the user's text.
     */
    public static void composeEmail(Context context, float ratings, boolean showRatingBar) {
        AppUtil.composeEmail(context, new DefaultEvaluationOperate().getEmailSubject(context),
                EvaluationGuideUtil.getEmailSubject(context, ratings, showRatingBar, "\n"));
    }
}
