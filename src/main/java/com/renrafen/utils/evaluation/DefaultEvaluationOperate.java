/*
 * Fallback IEvaluationOperate that EvaluationGuideDialog uses when no other operate is set. It
 * builds a feedback email from string resources and device details, and allows the dialog only
 * while the first-show flag in UtilsPreference is still set.
 */
package com.renrafen.utils.evaluation;

import android.content.Context;
import android.os.Build;

import com.renrafen.utils.CommonUtil;
import com.renrafen.utils.R;
import com.renrafen.utils.UtilsPreference;

import java.util.Locale;

public class DefaultEvaluationOperate implements EvaluationGuideDialog.IEvaluationOperate {
    @Override
    public String getEmailContent(Context context, float rating, boolean hasRatings, String separate) {
        // Device and language stay empty strings if reading them throws.
        String device = "";
        String language = "";
        try {
            device = android.os.Build.MODEL;
        } catch (Exception e) {
        }
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }
        StringBuilder builder = new StringBuilder();
        // Five separators push the debug block below the user's text. With "<br/>", rating 3 and
        // hasRatings true, the output ends "Language：en<br/>Ratings：3.0"; without ratings, the
        // language line has no trailing separator.
        builder.append(String.format("%s%s%s%s%s--debug info--%s", separate, separate, separate,
                separate, separate, separate));
        String phone = "Phone Model：%s%s";
        String osVersion = "Sys Version：%s%s";
        String appVersion = "App Version：%s%s";
        builder.append(String.format(phone, device, separate));
        // The system version line shows the SDK level number, for example 28, not the release
        // name.
        builder.append(String.format(osVersion, Build.VERSION.SDK_INT, separate));
        builder.append(String.format(appVersion, CommonUtil.getVersionName(context), separate));
        if (hasRatings) {
            builder.append(String.format("Language：%s%s", language, separate));
            builder.append(String.format("Ratings：%s", rating));
        } else {
            builder.append(String.format("Language：%s", language));
        }
        return builder.toString();
    }

    @Override
    public String[] getMailTo(Context context) {
        return new String[]{context.getString(R.string.feedback_email)};
    }

    @Override
    public String getEmailSubject(Context context) {
        return CommonUtil.getAppName(context) + "-"
                + context.getResources().getString(R.string.email_feedback);
    }

    @Override
    public boolean isShouldEvaluation(Context context) {
        return UtilsPreference.isFirstShowEvaluate(context);
    }
}
