/*
 * Decides whether a ready TextToSpeech engine can speak in the device's current system language,
 * and switches the engine to that language when it differs. isSupported compares the system locale
 * from getCurrentSystemLocale with the engine's active locale from getCurrentTextToSpeechLocale.
 * It only probes and sets the language when the two differ. One shared instance is reached through
 * getInstance, and TtsManager calls it from its engine-init listener to answer a
 * TtsSupportCallback.
 */
package com.renrafen.announce.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renrafen.announce.utils.CommonUtil;

import java.util.Locale;

public class TtsCompat {
    private TextToSpeech textToSpeech;

    private TtsCompat() {

    }

    public static TtsCompat getInstance() {
        return Holder.sInstance;
    }

    /**
     * This check has a side effect: when the locales differ and the check passes, the engine is
     * left set to the system locale. Locale.equals compares language, country and variant, so a
     * system en_US against an engine reporting en skips the fast path and goes through
     * isLanguageAvailable and setLanguage. Any result other than missing data or not supported,
     * such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, counts as supported.
     */
    boolean isSupported(@NonNull Context context, TextToSpeech textToSpeech) {
        if (textToSpeech == null) {
            return false;
        }
        if (TextUtils.isEmpty(textToSpeech.getDefaultEngine())) {
            return false;
        }

        Locale currentLocale = getCurrentSystemLocale(context);
        if (currentLocale == null) {
            return false;
        }
        if (currentLocale.equals(getCurrentTextToSpeechLocale(textToSpeech))) {
            return true;
        }
        int result = textToSpeech.isLanguageAvailable(currentLocale);
        if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return false;
        }
        result = textToSpeech.setLanguage(currentLocale);
        if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return false;
        }
        return true;
    }

    private Locale getCurrentSystemLocale(@NonNull Context context) {
        if (!CommonUtil.isValidateContext(context)) {
            return null;
        }
        Locale locale;
        // From API 24 the first LocaleList entry is the user's top language preference; older
        // versions expose only the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            if (localeList != null && localeList.size() > 0) {
                locale = localeList.get(0);
            } else {
                locale = null;
            }
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * The lint suppression is covered by the SDK check below, which keeps getVoice off devices
     * older than Lollipop.
     */
    @SuppressLint("NewApi")
    private Locale getCurrentTextToSpeechLocale(TextToSpeech textToSpeech) {
        if (textToSpeech == null) {
            return null;
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Voice voice = null;
            // Exceptions from getVoice are swallowed, so a failing engine still falls back to
            // getLanguage.
            try {
                voice = textToSpeech.getVoice();
            } catch (Exception e) {
                // Nothing to do
            }
            if (voice == null) {
                locale = textToSpeech.getLanguage();
            } else {
                locale = voice.getLocale() != null ? voice.getLocale() : textToSpeech.getLanguage();
            }
        } else {
            locale = textToSpeech.getLanguage();
        }
        return locale;
    }

    public interface TtsSupportCallback {
        public void onCallBack(boolean supported);
    }

    private static final class Holder {
        private static final TtsCompat sInstance = new TtsCompat();
    }

}
