/*
 * Builds a plain-text debug block for a feedback email: device model, SDK level, app version,
 * language and, optionally, the rating, with lines joined by a separator the caller chooses.
 */
package com.renrafen.announce.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class EvaluationGuideUtil {

    private EvaluationGuideUtil() {
    }

    /**
     * Example: separator "\n", showRatingBar true and ratings 4.5 give five empty lines, then
     * "--debug info--" and the model, version and language lines, ending with "Ratings：4.5" and no
     * trailing separator. With showRatingBar false, the text ends right after the language value.
     */
    public static String getEmailSubject(Context context,float ratings,boolean showRatingBar,String separator) {
        // Both values stay empty strings if reading them throws.
        String model = "";
        String language = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
        }
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s%s%s%s%s--debug info--%s", separator, separator, separator, separator, separator, separator));
        sb.append(String.format("Phone Model：%s%s", model,separator));
        sb.append(String.format("Sys Version：%s%s", Build.VERSION.SDK_INT,separator));
        sb.append(String.format("App Version：%s%s", CommonUtil.getAppVersionName(context),separator));

        if (showRatingBar) {
            sb.append(String.format("Language：%s%s", language,separator));
            sb.append(String.format("Ratings：%s", ratings));
        }
        else{
            sb.append(String.format("Language：%s", language));
        }
        return sb.toString();
    }
}
