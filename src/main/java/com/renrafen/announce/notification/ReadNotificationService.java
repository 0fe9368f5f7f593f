/*
 * Listens for posted status-bar notifications and reads selected ones aloud through the TtsManager
 * singleton. Each posted notification goes through several steps before speak is called: an on/off
 * check, a package filter driven by CallerPreference switches and DatabaseTools, text extraction,
 * a keyword filter, and a per-package 20-second throttle. The speech engine is set up in onCreate
 * and released in onDestroy. It is also released as soon as the engine reports no support. Removed
 * notifications are only logged.
 */
package com.renrafen.announce.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.announce.R;
import com.renrafen.announce.dao.DatabaseTools;
import com.renrafen.announce.engine.TtsCompat;
import com.renrafen.announce.engine.TtsManager;
import com.renrafen.announce.utils.CallerPreference;

import java.util.HashMap;

/**
 * 读取通知消息
 */

public class ReadNotificationService extends NotificationListenerService {

    public String TAG = "ReadNotificationService";

    /**
     * Matched exactly in filterPackage, while SYSTEM_PACKAGE is matched as a substring, so any
     * package name containing it is dropped too.
     */
    private final String KEYBOARD_PACKAGE = "android";
    private final String SYSTEM_PACKAGE = "com.android.systemui";
    private final String CALL_PACKAGE = "com.android.server.telecom";
    private final String IN_CALL_PACKAGE = "com.android.incallui";

    /**
     * 记录当前消息包名与最后一条更新通知的时间
     */
    private HashMap<String, Long> postTimeMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // The callback may report that no engine is usable; the manager is then released at once
        // rather than waiting for onDestroy.
        TtsManager.getInstance().init(this, new TtsCompat.TtsSupportCallback() {
            @Override
            public void onCallBack(boolean isSupport) {
                if (!isSupport) {
                    // 语音引擎不可用时释放
                    TtsManager.getInstance().release();
                }
            }
        });
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        final String pkg = sbn.getPackageName();

        if (!isOpenAnnouncer() || filterPackage(pkg)) { // 对通知栏进行过滤
            return;
        }

        Notification notification = sbn.getNotification();

        // The literal "null" placeholders make the fallback text exactly "null:null" when neither
        // a title nor a text extra was found, which is what the check further down drops.
        String title = "null";
        String content = "null";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = notification.extras;
            // Any key containing "title" or "text" counts, so several keys can match; the last text
            // value in the bundle's iteration order wins. Styled text is read as plain text, and a
            // value that is no text (an array of lines, or null) is skipped. A key that throws is
            // logged and skipped.
            for (String key : extras.keySet()) {
                try {
                    Object value = extras.get(key);
                    if (!(value instanceof CharSequence)) {
                        continue;
                    }
                    if (key.contains("title")) {
                        title = value.toString();
                        Log.i("KAYE", "Key= " + key + ", content= " + title);
                    } else if (key.contains("text")) {
                        content = value.toString();
                        Log.i("KAYE", "Key= " + key + ", content= " + content);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onNotificationPosted: " + e.getMessage());
                }
            }
        }

        // A non-empty ticker text takes priority; title and text are joined only when the ticker
        // is null or empty.
        CharSequence msgText = sbn.getNotification().tickerText;

        if (TextUtils.isEmpty(msgText)) {
            msgText = title + ":" + content;
        }

        // Only a notification with no ticker, no title and no text is dropped here; one with a
        // title "Mom" but no text still becomes "Mom:null" and is spoken.
        if (msgText.equals("null:null")) {
            return;
        }

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("显示通知\n");
        stringBuilder.append(String.format("pkg:%s\n", pkg));
        stringBuilder.append(String.format("tickerText:%s", msgText));

        Log.d(TAG, "onNotificationPosted: " + stringBuilder.toString());

        // The message is lowercased before matching, so only lowercase words in the filter_content
        // array can ever match.
        if (filterContent(msgText.toString())) {
            return;
        }

        /**
         * 做一个限制,如果同一个app的通知达不到20秒则不进行提示,以免会不断提示
         */

        long now = System.currentTimeMillis();
        long timeLong = 20 * 1000;

        // The time is stored only when speech happens, so silenced notifications do not extend the
        // window. Example: spoken at 0 s, dropped at 15 s, spoken again at 21 s. A second one
        // exactly 20000 ms later is still dropped because the comparison is strict.
        if (postTimeMap.get(pkg) == null || now - postTimeMap.get(pkg) > timeLong) {
            postTimeMap.put(pkg, now);
            TtsManager.getInstance().speak(msgText.toString());
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Repeats the extraction from onNotificationPosted for logging only; no filters, throttle
        // or speech apply here.
        final String pkg = sbn.getPackageName();

        Notification notification = sbn.getNotification();

        String title = "null";
        String content = "null";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = notification.extras;
            for (String key : extras.keySet()) {
                try {
                    Object value = extras.get(key);
                    if (!(value instanceof CharSequence)) {
                        continue;
                    }
                    if (key.contains("title")) {
                        title = value.toString();
                        Log.i("KAYE", "Key= " + key + ", content= " + title);
                    } else if (key.contains("text")) {
                        content = value.toString();
                        Log.i("KAYE", "Key= " + key + ", content= " + content);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onNotificationPosted: " + e.getMessage());
                }
            }
        }


        CharSequence msgText = sbn.getNotification().tickerText;

        if (TextUtils.isEmpty(msgText)) {
            msgText = title + ":" + content;
        }

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("移除通知\n");
        stringBuilder.append(String.format("pkg:%s\n", pkg));
        stringBuilder.append(String.format("tickerText:%s", msgText));

        Log.d(TAG, "onNotificationRemoved: " + stringBuilder.toString());
    }

    /**
     * 判断语音播报是否可用
     */
    private boolean isOpenAnnouncer() {

        // With the vibrate preference off, announcements need the ringer in normal mode, so silent
        // or vibrate mode mutes them.
        return CallerPreference.getOverallChecked(this)          // 全局控制是否打开
                && (CallerPreference.getVibrateChecked(this) || isSpeakerMode());    // 判断是否可以进行语音提示
    }

    /**
     * 判断位于扬声器才启动语音提示
     */
    private boolean isSpeakerMode() {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            // If the audio service is unavailable, the phone is treated as being in normal ringer
            // mode.
            return manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        } else {
            return true;
        }
    }

    /**
     * 根据配置的关键字过滤一些通知
     */
    private boolean filterContent(String content) {

        String value = content.toLowerCase();
        String[] words = getResources().getStringArray(R.array.filter_content);
        for (String word : words) {
            if (value.contains(word)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据配置过滤通知
     */
    private boolean filterPackage(String pkg) {
        // Returns true to drop. The checks run in order: system packages, call apps, the default
        // SMS app, and then the app switch. With the app switch off, every remaining package is
        // dropped by the final return.
        if (KEYBOARD_PACKAGE.equals(pkg)) {
            return true;
        }

        if (pkg.contains(SYSTEM_PACKAGE)) {
            return true;
        }

        // 电话
        if (CALL_PACKAGE.equals(pkg) || IN_CALL_PACKAGE.equals(pkg)) {
            return !CallerPreference.getCallChecked(this);
        }

        // 判断短信
        Uri smsUri = Uri.parse("smsto:");
        // The default SMS app is found by resolving which activity handles a sendto intent with an
        // smsto: URI. This is looked up again for every notification. If nothing resolves, the
        // package falls through to the per-app check.
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        PackageManager localPackageManager = getPackageManager();
        ResolveInfo resolveInfo = localPackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            if (resolveInfo.activityInfo.packageName.equals(pkg)) {
                return !CallerPreference.getSmsChecked(this);
            }
        }

        // 判断是否需要过滤
        if (CallerPreference.getAppChecked(this)) {
            // With the app switch on, a package is announced only when DatabaseTools reports it as
            // checked.
            return !DatabaseTools.queryAppChecked(pkg);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TtsManager.getInstance().release();
    }

}
