/*
 * Owns the one shared TextToSpeech engine for the app and gates speech on its initialization
 * result. init discards any previous engine through release and creates a new one on the
 * application context. It then reports through a TtsSupportCallback whether the engine started and
 * can use the system language, judged by TtsCompat. The status field starts as ERROR, is set by
 * the engine's asynchronous init listener and is reset by release, so speak returns ERROR until
 * init has finished successfully.
 */
package com.renrafen.announce.engine;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class TtsManager {
    private TextToSpeech mTextToSpeech;
    private int status = TextToSpeech.ERROR;

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        return Holder.sInstance;
    }

    /**
     * The callback runs later from the engine's init listener, not during this call. The exception
     * is a null context, which reports false at once.
     */
    public void init(@NonNull Context context, TtsCompat.TtsSupportCallback supportCallback) {
        release();
        if (context == null) {
            if (supportCallback != null) {
                supportCallback.onCallBack(false);
            }
            return;
        }
        // The TTS engine is bound to the application context.
        context = context.getApplicationContext();
        final Context finalContext = context;
        mTextToSpeech = new TextToSpeech(context, status -> {
            // The lambda parameter shadows the field, so the qualified name is needed to store the
            // result that speak checks.
            TtsManager.this.status = status;
            if (supportCallback != null) {
                if (status == TextToSpeech.SUCCESS) {
                    supportCallback.onCallBack(
                            TtsCompat.getInstance().isSupported(finalContext, mTextToSpeech));
                } else {
                    supportCallback.onCallBack(false);
                }
            }
        });
        mTextToSpeech.setPitch(1.0f);
        // A rate of 0.7 is slower than the normal 1.0, and a pitch of 1.0 is the normal pitch.
        mTextToSpeech.setSpeechRate(0.7f);
    }

    public int speak(@NonNull String text) {
        HashMap<String, String> params = new HashMap<>();
        // Every call uses the same utterance id, so a progress listener sees identical ids for all
        // utterances sent through this overload.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UTTERANCE_ID_1");
        // QUEUE_FLUSH drops anything still queued or playing before the new text is spoken.
        return speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    public int speak(String text, int queueMode, HashMap<String, String> params) {
        if (mTextToSpeech == null || status == TextToSpeech.ERROR) {
            return TextToSpeech.ERROR;
        }

        return mTextToSpeech.speak(text, queueMode, params);
    }

    public int setOnUtteranceProgressListener(@NonNull UtteranceProgressListener listener) {
        if (mTextToSpeech == null) {
            return TextToSpeech.ERROR;
        }

        return mTextToSpeech.setOnUtteranceProgressListener(listener);
    }

    public int stop() {
        if (mTextToSpeech == null) {
            return TextToSpeech.ERROR;
        }

        return mTextToSpeech.stop();
    }

    /**
     * Status is reset even when there is no engine, so later speak calls return ERROR until init
     * succeeds again.
     */
    public void release() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
        status = TextToSpeech.ERROR;
    }

    private static final class Holder {
        private static final TtsManager sInstance = new TtsManager();
    }

}
