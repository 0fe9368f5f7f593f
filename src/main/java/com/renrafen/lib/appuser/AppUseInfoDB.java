/*
 * Persists the usage statistics behind AppUseInfo as key/value entries through the
 * getConfig/setConfig pair of its preference base class, and reports counter changes to the ad and
 * use callbacks given at construction. initInstallTime resolves the install time once and caches
 * it in mInstallTime. Day arithmetic in addUseDay and getInstallDay divides the elapsed
 * milliseconds since that time into 24-hour buckets, so initInstallTime must run before those
 * calls. Every counter update reads the stored entry, writes the new value and only then fires the
 * matching callback.
 */
package com.renrafen.lib.appuser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

import java.util.concurrent.TimeUnit;

class AppUseInfoDB extends AbsConfigSharedPreference{

    /**
     * The stored key strings differ from the field names (open count under "open_time", first
     * install time under "install_time"), so existing data depends on these strings staying
     * unchanged.
     */
    private final String OPEN_COUNT = "open_time";
    private final String mFirstInit = "install_time";
    private final String mUpdateVersion = "update_version";
    private final String mUpdateTime = "update_time";

    private final String NEED_STATISTICAL_DAY = "need_statistical_day";
    /**
     * Time of the last use that was counted as a day; addUseDay compares against it to decide
     * whether a new day started.
     */
    private final String STATISTICAL_DAY_USE_CHANGE_TIME = "statistical_day_use_change_time";

    private final String STATISTICAL_DAY_USE = "statistical_day_use";
    private final String STATISTICAL_DAY_INSTALL = "statistical_day_install";
    private final String STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME = "statistical_day_continuous_max_start_time";
    private final String STATISTICAL_DAY_CONTINUOUS_MAX = "statistical_day_continuous_max";
    private final String STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME = "statistical_day_continuous_now_start_time";
    private final String STATISTICAL_DAY_CONTINUOUS_NOW = "statistical_day_continuous_now";

    private final String AD_SHOW_COUNT = "ad_show_count";
    private final String AD_SHOW_LTV = "ad_show_ltv";
    private final String AD_CLICK_COUNT = "ad_click_count";
    private final String AD_CLICK_LTV = "ad_click_ltv";

    /**
     * Zero means the install time is not yet resolved, and initInstallTime uses that as its guard.
     */
    private long mInstallTime = 0;

    private AppUseInfo.AdCallBack mAdCallBack;
    private AppUseInfo.UseCallback mUseCallBack;

    /**
     * Length of one day bucket; day counts here are 24-hour spans measured from mInstallTime, not
     * calendar days.
     */
    static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Both callbacks are required, because every counter update calls them without a null check.
     */
    AppUseInfoDB(Context context, @NonNull AppUseInfo.AdCallBack callBack, @NonNull AppUseInfo.UseCallback useCallBack) {
        super(context);
        mAdCallBack = callBack;
        mUseCallBack = useCallBack;
    }

    @Override
    protected String getTabName(Context context) {
        return "__toollib_appuse";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    /**
     * Resolves the install time once per instance. It takes the first non-zero value from
     * PackageManager, then the value stored here, then two older preference files, and finally the
     * current time. Every source except the stored value is then written under mFirstInit.
     */
    void initInstallTime(Context context) {
        // Already resolved, so later calls keep the cached value even if the stored one changes.
        if(mInstallTime != 0) {
            return;
        }

        // If the package lookup throws, mInstallTime stays 0 and the fallbacks below run.
        try {
            mInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //PackageManager 取不到时，使用已记录的首次启动时间
        if(mInstallTime == 0) {
            mInstallTime = getConfig(context, mFirstInit, 0L);
            if(mInstallTime != 0)
                return;
        }

        //兼容其他文件中记录的首次打开时间
        if(mInstallTime == 0) {
            mInstallTime = context.getSharedPreferences("base_share_preference", Context.MODE_PRIVATE)
                    .getLong("widget_base_first_open_time", 0L);

            if(mInstallTime != 0) {
                setConfig(context, mFirstInit, mInstallTime);
                return;
            }
        }

        if(mInstallTime == 0) {
            mInstallTime = context.getSharedPreferences("mul_world", Context.MODE_PRIVATE)
                    .getLong("first_open_time", 0L);

            if(mInstallTime != 0) {
                setConfig(context, mFirstInit, mInstallTime);
                return;
            }
        }

        //终极，数据统计位置可以是当前时间
        mInstallTime = mInstallTime == 0 ? System.currentTimeMillis() : mInstallTime;

        if(mInstallTime != 0)
            setConfig(context, mFirstInit, mInstallTime);
    }

    /**
     * Returns only the cached value, which is 0 until initInstallTime has run; the context is
     * unused.
     */
    long getInstallTime(Context context) {
        return mInstallTime;
    }

    /**
     * Stamps the current time and version only when the running versionCode is greater than the
     * stored one. With no stored version (-1) any readable version qualifies, while an unreadable
     * one (-1) writes nothing.
     */
    private void setUpdateTime(Context context) {
        if(getVersionCode(context) > getUpdateVersion(context)){
            setConfig(context, mUpdateTime, System.currentTimeMillis());
            setUpdateVersion(context, getVersionCode(context));
        }
    }

    /**
     * Prefers PackageManager's lastUpdateTime, then the stored update time. With neither, it tries
     * to stamp one through setUpdateTime and returns the current time, so the result is never 0.
     */
    long getUpdateTime(Context context) {
        long lastUpdateTime = 0;

        try {
            lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(0 == lastUpdateTime){
            lastUpdateTime = getConfig(context, mUpdateTime, 0L);

            if(0 == lastUpdateTime){
                setUpdateTime(context);

                lastUpdateTime = System.currentTimeMillis();
            }
        }

        return lastUpdateTime;
    }

    private void setUpdateVersion(Context context, int versionCode) {
        setConfig(context, mUpdateVersion, versionCode);
    }

    /**
     * -1 means no version has been recorded yet.
     */
    int getUpdateVersion(Context context) {
        return getConfig(context, mUpdateVersion, -1);
    }

    /**
     * Read-then-write increment starting from 0, so the first call stores 1.
     */
    void addOpenCount(Context context) {
        setConfig(context, OPEN_COUNT, getOpenCount(context) + 1);
    }

    int getOpenCount(Context context) {
        return getConfig(context, OPEN_COUNT, 0);
    }

    /**
     * Returns -1 when the manager, the package info or the lookup fails; setUpdateTime treats -1
     * as never newer than a stored version.
     */
    @SuppressWarnings("all")
    private int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return -1;
            }
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi == null) {
                return -1;
            }
            return pi.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * True when PackageManager's first-install and last-update times differ, meaning the installed
     * package was updated in place. It is also true when the lookup fails.
     */
    boolean hasUpdate(Context context){
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.firstInstallTime != pi.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The opt-in is sticky: once stored as true it stays true. It is set only while the package
     * has never been updated, so day statistics begin on a fresh install. An install that was
     * already updated before the flag was stored reports false.
     */
    boolean needStatisticalDay(Context context){
        if(getConfig(context, NEED_STATISTICAL_DAY, false))
            return true;

        if (!hasUpdate(context)) {
            setConfig(context, NEED_STATISTICAL_DAY, true);
            return true;
        }

        return false;
    }

    long getUseDay(Context context) {
        return getConfig(context, STATISTICAL_DAY_USE, 0L);
    }

    /**
     * Counts at most one use-day per 24-hour bucket since install and keeps the current and
     * longest streaks. installDayDiff is the number of buckets between the last counted use and
     * now; the first call gives 1. Example: with install at 0h and the last counted use at 23h
     * (bucket 0), a call at 25h (bucket 1) gives 1, a call at 73h (bucket 3) gives 3, and a call
     * at 20h gives 0 and changes nothing.
     */
    void addUseDay(Context context) {
        long lastChangeTime = getConfig(context, STATISTICAL_DAY_USE_CHANGE_TIME, 0L);
        long nowChangeTime = System.currentTimeMillis();

        int installDayDiff = 1;

        if(lastChangeTime > 0){
            // Each bucket index is floored separately, so crossing a boundary counts even when
            // less than 24 hours passed. A clock set back before the last counted use can give a
            // negative value, which matches no branch and changes nothing.
            installDayDiff = (int) ((nowChangeTime - mInstallTime) / ONE_DAY_MILLIS - (lastChangeTime - mInstallTime) / ONE_DAY_MILLIS);
        }

        if(installDayDiff > 0){
            long currUseDay = getUseDay(context);
            setConfig(context, STATISTICAL_DAY_USE, currUseDay + 1);
            // The change time moves only when a day is counted, so later calls in the same bucket
            // still compare against the first use in it.
            setConfig(context, STATISTICAL_DAY_USE_CHANGE_TIME, nowChangeTime);
            mUseCallBack.onUseDayCountChange(context, currUseDay, currUseDay + 1);
        }

        /**
         * 连续使用天数
         */
        if(installDayDiff == 1){
            //包含了没有连续记录过的应用
            long nowMaxContinuousUseDayCount = getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);

            //当前没有连续使用，则记录当前时间
            if(nowMaxContinuousUseDayCount == 0)
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, nowChangeTime);

            nowMaxContinuousUseDayCount++;

            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, nowMaxContinuousUseDayCount);
            mUseCallBack.onNowMaxContinuousUseDayCountChange(context, nowMaxContinuousUseDayCount - 1, nowMaxContinuousUseDayCount);

            long historyContinuousUseDayCount = getConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, 0L);

            if(historyContinuousUseDayCount < nowMaxContinuousUseDayCount){
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, nowMaxContinuousUseDayCount);
                // The start time is read back from storage, so it is the start of the streak that
                // just became the maximum.
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME, getConfig(context,
                        STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, 0L));
                mUseCallBack.onHistoryMaxContinuousUseDayCountChange(context, historyContinuousUseDayCount,
                        nowMaxContinuousUseDayCount);
            }
        }else if(installDayDiff > 1){
            long nowMaxContinuousUseDayCount = getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);

            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, nowChangeTime);
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 1L);
            mUseCallBack.onNowMaxContinuousUseDayCountChange(context, nowMaxContinuousUseDayCount, 1);
        }
    }

    long getHistoryMaxContinuousUseDayCount(Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, 0L);
    }

    public long getHistoryMaxContinuousUseDayStartTime(Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME, 0L);
    }

    public long getNowMaxContinuousUseDayCount(Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
    }

    public long getNowMaxContinuousUseDayStartTime(Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, 0L);
    }

    /**
     * 1-based day index since install: within the first 24 hours it is 1, and 50 hours after
     * install gives 50 / 24 + 1 = 3.
     */
    long getInstallDay(Context context) {
        long nowTime = System.currentTimeMillis();
        return (nowTime - mInstallTime) / ONE_DAY_MILLIS + 1;
    }

    /**
     * Stored install-day value, 0 when none was saved; this class only stores and returns it.
     */
    long getLastInstallDay(Context context){
        return getConfig(context, STATISTICAL_DAY_INSTALL, 0L);
    }

    void setLastInstallDay(Context context, long installDay){
        setConfig(context, STATISTICAL_DAY_INSTALL, installDay);
    }

    long getAdShowCount(Context context) {
        return getConfig(context, AD_SHOW_COUNT, 0L);
    }

    /**
     * Increments the show count and reports it. A non-zero ltv is also added to the stored show
     * value, and the combined show-plus-click total is read before and after the write so both
     * changes are reported. Example: with show 5, click 3 and ltv 2, the show value goes from 5 to
     * 7 and the total from 8 to 10.
     */
    void addAdShowCount(Context context, int ltv) {
        long adShowCountServer = getAdShowCount(context);
        setConfig(context, AD_SHOW_COUNT, adShowCountServer + 1);
        mAdCallBack.onAdShowCountChange(context, adShowCountServer, adShowCountServer + 1);

        // An ltv of 0 counts the show without changing values or firing the value callbacks.
        if(ltv == 0)
            return;

        int adShowLtvServer = getAdShowLtv(context);
        int adShowLtvNow = adShowLtvServer + ltv;

        int allLtv = getAdAllLtv(context);
        setConfig(context, AD_SHOW_LTV, adShowLtvNow);
        int allNewLtv = getAdAllLtv(context);

        mAdCallBack.onAdShowLtvChange(context, adShowLtvServer, adShowLtvNow);
        mAdCallBack.onAdAllLtvChange(context, allLtv, allNewLtv);
    }

    long getAdClickCount(Context context) {
        return getConfig(context, AD_CLICK_COUNT, 0L);
    }

    /**
     * Same sequence as addAdShowCount, applied to the click count and click value.
     */
    void addAdClickCount(Context context, int ltv) {
        long adClickCountServer = getAdClickCount(context);
        setConfig(context, AD_CLICK_COUNT, adClickCountServer + 1);
        mAdCallBack.onAdClickCountChange(context, adClickCountServer, adClickCountServer + 1);

        if(ltv == 0)
            return;

        int adClickLtvServer = getAdClickLtv(context);
        int adClickLtvNow = adClickLtvServer + ltv;

        int allLtv = getAdAllLtv(context);
        setConfig(context, AD_CLICK_LTV, adClickLtvNow);
        int allNewLtv = getAdAllLtv(context);

        mAdCallBack.onAdClickLtvChange(context, adClickLtvServer, adClickLtvNow);
        mAdCallBack.onAdAllLtvChange(context, allLtv, allNewLtv);
    }

    int getAdShowLtv(Context context){
        return getConfig(context, AD_SHOW_LTV, 0);
    }

    int getAdClickLtv(Context context){
        return getConfig(context, AD_CLICK_LTV, 0);
    }

    /**
     * Sum of the two stored values, computed on each call rather than stored.
     */
    int getAdAllLtv(Context context){
        return getAdShowLtv(context) + getAdClickLtv(context);
    }
}
