package com.renrafen.announce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.announce.dao.DatabaseTools;
import com.renrafen.announce.engine.TtsManager;
import com.renrafen.announce.notification.ReadNotificationService;
import com.renrafen.announce.utils.AppInfoProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Shared set-up: the phone's state that the jobs need, and a clean slate for the app's static
 * state, which outlives a Robolectric test.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the singletons' state that the last test left behind. */
    public static void resetAppState() throws Exception {
        // GuideActivity preloads the app list on a thread of its own: the last test's must not
        // fill this test's cache.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(AppInfoProvider.class.getName()))));
        TtsManager.getInstance().release();
        SQLiteOpenHelper helper = (SQLiteOpenHelper) setStatic(DatabaseTools.class, "sHelper", null);
        if (helper != null) {
            helper.close();
        }
        setStatic(AppInfoProvider.class, "listCache", null);
        // No listener enabled; NotificationManagerCompat keeps its last answer while this is null.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
    }

    /** Sets a static field and answers its previous value. */
    public static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object previous = field.get(null);
        field.set(null, value);
        return previous;
    }

    /** Installs a speech engine that can speak the system's language. */
    public static void installSpeechEngine() {
        ComponentName engine = new ComponentName("com.example.tts", "com.example.tts.TtsService");
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(app().getPackageManager()).addIntentFilterForService(engine, filter);
        Settings.Secure.putString(app().getContentResolver(), "tts_default_synth", engine.getPackageName());
        ShadowTextToSpeech.addLanguageAvailability(app().getResources().getConfiguration().getLocales().get(0));
    }

    /** The engine's asynchronous start-up answers, as the phone's engine would. */
    public static ShadowTextToSpeech engineStarted() {
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    public static void grantNotificationAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), ReadNotificationService.class).flattenToString());
    }

    /** Installs a launchable app. */
    public static void installApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Installs an app's activity that answers the action for URIs of the scheme. */
    public static void addActivity(String packageName, String action, String scheme) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    public static void installMailApp() {
        addActivity("com.example.mail", Intent.ACTION_SENDTO, "mailto");
    }

    /** Clicks the visible view that shows the given text. */
    public static void clickText(Activity activity, int textRes) {
        View view = findText(activity.getWindow().getDecorView(), activity.getString(textRes));
        if (view == null) {
            throw new AssertionError("no view shows " + activity.getString(textRes));
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for work on another thread, running the main looper meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
