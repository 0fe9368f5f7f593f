/*
 * Tracks app usage over time and fires one-time threshold callbacks, delegating all storage to a
 * helper created in onInit. onInit must run before any other method, because every getter and
 * adder calls that helper with the application context. A self-rescheduling Handler timer, plus a
 * receiver for manual clock changes, calls run(). run() detects a new install day and arms the
 * next check. The helper reports changes back through this object's callback methods, which
 * forward them to the externally set callbacks. Ad count and install day changes also re-check the
 * registered high-LTV thresholds against the current install day, show count and click count.
 */
package com.renrafen.lib.appuser;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own ad and use callback for the helper, and as the Runnable that both the timer and
 * the time-change receiver reach.
 */
class AppUseInfoImpl extends AppUseInfo implements AppUseInfo.AdCallBack, AppUseInfo.UseCallback, Runnable {

    /**
     * Thresholds still waiting to fire. The list is guarded by its own lock rather than the
     * object's, and addHighLtv keeps it free of duplicate target triples.
     */
    private final List<HighLtv> mHighLtvList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppUseInfoImpl.this.run();
        }
    };
    /**
     * The only message kind posted. run() removes pending ones before posting, so it leaves at
     * most one daily check queued.
     */
    private final int MSG_UPDATE_DAY = 1001;
    /**
     * Null until onInit, and every delegate method dereferences it, so nothing works before
     * initialization.
     */
    private AppUseInfoDB mAppUseInfoDB;

    AppUseInfoImpl() {
    }

    /**
     * Passes this object as both the ad and the use callback, so the helper's change events come
     * back through the forwarding methods below. The install time is initialized before run()
     * reads it to place the timer.
     */
    @Override
    protected void onInit() {
        // 数据库
        mAppUseInfoDB = new AppUseInfoDB(mApplicationContext, this, this);

        // init install time
        mAppUseInfoDB.initInstallTime(mApplicationContext);

        // 当前 install day
        long lastInstallDay = mAppUseInfoDB.getInstallDay(mApplicationContext);
        // Storing the current day as the last seen day means the first run() below sees no
        // increase. Days that passed while the app was not running therefore do not fire
        // onInstallDayCountChange here.
        mAppUseInfoDB.setLastInstallDay(mApplicationContext, lastInstallDay);

        // install day
        run();

        // 监听系统时间变化
        BroadcastReceiver timeChangeBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A manual clock change can move the day boundary, so the day is rechecked and the
                // timer re-armed from the new time.
                run();
            }
        };
        // Only ACTION_TIME_CHANGED is in the filter, so time-zone and date broadcasts do not
        // trigger a recheck.
        IntentFilter filterTimeSet = new IntentFilter();
        // 监听系统时间是否已改变
        filterTimeSet.addAction(Intent.ACTION_TIME_CHANGED);
        mApplicationContext.registerReceiver(timeChangeBroadcastReceiver, filterTimeSet);
    }

    /***********************************************************
     ** timer
     ************************************************************/

    @Override
    public synchronized void run() {
        // Synchronized because it is reached from the handler, the time-change receiver and
        // onInit. Removing the pending message first keeps a single timer armed.
        mHandle.removeMessages(MSG_UPDATE_DAY);

        // The stored last day is compared with the day computed now, and only an increase fires
        // the callback. The new day is stored first, so a later run() in the same day does not
        // fire again. A smaller day, such as after the clock is set back, changes nothing.
        long lastInstallDay = mAppUseInfoDB.getLastInstallDay(mApplicationContext);
        long nowInstallDay = mAppUseInfoDB.getInstallDay(mApplicationContext);

        // 新增一天的。调用回调
        if (nowInstallDay > lastInstallDay) {
            mAppUseInfoDB.setLastInstallDay(mApplicationContext, nowInstallDay);
            // 运行天数+1 天
            onInstallDayCountChange(mApplicationContext, lastInstallDay, nowInstallDay);
        }

        // 按照当前时间 nextTime ms 秒设置下一天的开始
        long nowTime = System.currentTimeMillis();
        // Days are counted from the install time, not from midnight, so the delay is the rest of
        // the current period plus 30 seconds of margin. For example, if ONE_DAY_MILLIS is
        // 86,400,000 and 20 hours have passed since the install time modulo one period, nowMod is
        // 72,000,000 and the check is posted 14,430,000 ms later. With the clock set before the
        // install time, the remainder is negative and the delay is longer than one period.
        long installTime = mAppUseInfoDB.getInstallTime(mApplicationContext);

        // 与 install time 相对的时间
        long nowMod = (nowTime - installTime) % AppUseInfoDB.ONE_DAY_MILLIS;

        // 到第一天结束的时间。在这之后才算一天
        long nextTime = AppUseInfoDB.ONE_DAY_MILLIS - nowMod;
        // 跑到第二天 30秒之后。在这个时间还算新的一天
        nextTime += 30 * 1000;

        // 激活第二天
        mHandle.sendEmptyMessageDelayed(MSG_UPDATE_DAY, nextTime);
    }

    @Override
    public synchronized long getInstallTime() {
        return mAppUseInfoDB.getInstallTime(mApplicationContext);

    }

    @Override
    public synchronized long getUpdateTime() {
        return mAppUseInfoDB.getUpdateTime(mApplicationContext);
    }

    /***********************************************************
     ** count
     ************************************************************/

    @Override
    public synchronized int getUpdateVersion() {

        return mAppUseInfoDB.getUpdateVersion(mApplicationContext);
    }

    @Override
    public synchronized void addOpenCount() {
        mAppUseInfoDB.addOpenCount(mApplicationContext);
    }

    @Override
    public synchronized int getOpenCount() {
        return mAppUseInfoDB.getOpenCount(mApplicationContext);
    }

    @Override
    public synchronized boolean hasUpdate(Context context) {
        // The context argument is not used; the stored application context is passed instead.
        return mAppUseInfoDB.hasUpdate(mApplicationContext);
    }

    @Override
    public boolean needStatisticalDay() {
        return mAppUseInfoDB.needStatisticalDay(mApplicationContext);
    }

    @Override
    public synchronized long getUseDayCount() {
        return mAppUseInfoDB.getUseDay(mApplicationContext);
    }

    @Override
    public synchronized void addUseDay() {
        mAppUseInfoDB.addUseDay(mApplicationContext);
    }

    @Override
    public synchronized long getHistoryMaxContinuousUseDayCount() {
        return mAppUseInfoDB.getHistoryMaxContinuousUseDayCount(mApplicationContext);
    }

    @Override
    public long getHistoryMaxContinuousUseDayStartTime() {
        return mAppUseInfoDB.getHistoryMaxContinuousUseDayStartTime(mApplicationContext);
    }

    @Override
    public long getNowMaxContinuousUseDayCount() {
        return mAppUseInfoDB.getNowMaxContinuousUseDayCount(mApplicationContext);
    }

    @Override
    public long getNowMaxContinuousUseDayStartTime() {
        return mAppUseInfoDB.getNowMaxContinuousUseDayStartTime(mApplicationContext);
    }

    @Override
    public synchronized long getInstallDayCount() {
        // Reads the same install-day value that run() compares with the stored last day.
        return mAppUseInfoDB.getInstallDay(mApplicationContext);
    }

    @Override
    public synchronized long getAdShowCount() {
        return mAppUseInfoDB.getAdShowCount(mApplicationContext);
    }

    @Override
    public synchronized void addAdShowCount(int ltv) {
        mAppUseInfoDB.addAdShowCount(mApplicationContext, ltv);
    }

	@Override
    public double getAdShowLtv() {
        return mAppUseInfoDB.getAdShowLtv(mApplicationContext);
    }

    @Override
    public synchronized long getAdClickCount() {
        return mAppUseInfoDB.getAdClickCount(mApplicationContext);
    }

    @Override
    public synchronized void addAdClickCount(int ltv) {
        mAppUseInfoDB.addAdClickCount(mApplicationContext, ltv);
    }

	@Override
    public double getAdClickLtv() {
        return mAppUseInfoDB.getAdClickLtv(mApplicationContext);
    }

	@Override
	public double getAdAllLtv(){
        return mAppUseInfoDB.getAdAllLtv(mApplicationContext);
    }

	@Override
    public void addHighLtvCallback(long targetInstallDayCount,
                                   long targetAdShowCount,
                                   long targetAdClickCount,
                                   AdHighLtvCallBack callback) {

        // A null callback is dropped without registering anything.
        if (callback == null) {
            return;
        }
        // The first HighLtv built opens the shared flag store here, before needAddCallback reads
        // it.
        HighLtv highLtv = new HighLtv(mApplicationContext, targetInstallDayCount, targetAdShowCount, targetAdClickCount, callback);
        // Targets whose day has passed, or which fired in an earlier run of the app, are not
        // registered.
        if (!highLtv.needAddCallback(getInstallDayCount())) {
            return;
        }
        // Targets that are already met are not fired here. They fire on the next ad show, ad click
        // or install day change, when notifyHighLtv runs.
        addHighLtv(highLtv);
    }

    /***********************************************************
     ** Callback
     ************************************************************/

    // ad
    @Override
    public void onAdShowCountChange(Context context, long oldValue, long newValue) {
        // Forwards first, then re-checks thresholds, since the show count is one of the three
        // targets.
        if (mAdCallback != null) {
            mAdCallback.onAdShowCountChange(context, oldValue, newValue);
        }
        notifyHighLtv();
    }

    @Override
    public void onAdClickCountChange(Context context, long oldValue, long newValue) {
        if (mAdCallback != null) {
            mAdCallback.onAdClickCountChange(context, oldValue, newValue);
        }
        notifyHighLtv();
    }

    @Override
    public void onAdShowLtvChange(Context context, int oldValue, int newValue) {
        // LTV changes are only forwarded; no threshold reads them, so notifyHighLtv is not called.
        if (mAdCallback != null) {
            mAdCallback.onAdShowLtvChange(context, oldValue, newValue);
        }
    }

    @Override
    public void onAdClickLtvChange(Context context, int oldValue, int newValue) {
        if (mAdCallback != null) {
            mAdCallback.onAdClickLtvChange(context, oldValue, newValue);
        }
    }

	@Override
    public void onAdAllLtvChange(Context context, int oldValue, int newValue) {
        if (mAdCallback != null) {
            mAdCallback.onAdAllLtvChange(context, oldValue, newValue);
        }
    }


    // use
    @Override
    public void onHistoryMaxContinuousUseDayCountChange(Context context, long oldValue, long newValue) {
        if (mUseCallback != null) {
            mUseCallback.onHistoryMaxContinuousUseDayCountChange(context, oldValue, newValue);
        }
    }

    @Override
    public void onNowMaxContinuousUseDayCountChange(Context context, long oldValue, long newValue) {
        if (mUseCallback != null) {
            mUseCallback.onNowMaxContinuousUseDayCountChange(context, oldValue, newValue);
        }
    }

    @Override
    public void onUseDayCountChange(Context context, long oldValue, long newValue) {
        if (mUseCallback != null) {
            mUseCallback.onUseDayCountChange(context, oldValue, newValue);
        }
    }

    @Override
    public void onInstallDayCountChange(Context context, long oldValue, long newValue) {
        if (mUseCallback != null) {
            mUseCallback.onInstallDayCountChange(context, oldValue, newValue);
        }

        notifyHighLtv();
    }


    /**
     * Holds one target triple and its callback. The fired state lives in a SharedPreferences file
     * keyed by the triple, so once its flag is committed the triple is not fired again, even after
     * a restart.
     */
    private static class HighLtv {
        public static final String TAG = "HighLtv";
        /**
         * Static, opened lazily by the first constructor and then shared by every instance.
         */
        private static SharedPreferences sSharedPreferences;
        private static final String TAB_NAME = "HighLtv";
        AdHighLtvCallBack mCallback;

        long mTargetInstallDayCount;
        long mTargetAdShowCount;
        long mTargetAdClickCount;

        private HighLtv(Context context,
                        long targetInstallDayCount,
                        long targetAdShowCount,
                        long targetAdClickCount,
                        AdHighLtvCallBack callback) {

            if (sSharedPreferences == null) {
                sSharedPreferences = context.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
            }

            mTargetInstallDayCount = targetInstallDayCount;
            mTargetAdShowCount = targetAdShowCount;
            mTargetAdClickCount = targetAdClickCount;

            mCallback = callback;
        }

        /**
         * Equality uses only the three targets, not the callback, so a second registration with
         * the same targets counts as a duplicate and is dropped. hashCode is not overridden, which
         * List.contains and remove do not need.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof HighLtv) {
                HighLtv hltv = ((HighLtv) o);

                return mTargetInstallDayCount == hltv.mTargetInstallDayCount
                        && mTargetAdShowCount == hltv.mTargetAdShowCount
                        && mTargetAdClickCount == hltv.mTargetAdClickCount;
            }

            // Anything that is not a HighLtv falls back to identity comparison, which is false
            // here.
            return super.equals(o);
        }

        /**
         * Counts only grow, so within its install day a threshold is either still to be met or
         * already met, and then fires at the next check. Example: targets day 3, shows 10, clicks
         * 2, with current day 2 yields true whatever the counts.
         */
        private boolean needAddCallback(long installDay) {

            boolean result = installDay <= mTargetInstallDayCount;

            boolean isSend = sSharedPreferences.getBoolean(getKey(), false);
            Log.d(TAG, "needAddCallback:" + result);
            Log.d(TAG, "isSend:" + isSend);

            // 仍可能达标且未回调过时才需要添加
            if (result && !isSend) {
                return true;
            }

            return false;
        }

        /**
         * Returns true only when the callback ran and the fired flag was committed, and
         * notifyHighLtv removes the entry only then.
         */
        private boolean notifyCallback(long installDay, long adShowCount, long adClickCount) {
            Log.d(TAG, installDay + "<?" + mTargetInstallDayCount + " & " + adShowCount + ">=?" + mTargetAdShowCount + " & " + adClickCount + ">=?" + mTargetAdClickCount);

            // Met while the install day has not passed the target day and both counts have reached
            // their targets. For example, day 2 with 12 shows and 1 click against targets 3, 10, 2
            // fails on clicks.
            if (installDay <= mTargetInstallDayCount
                    && adShowCount >= mTargetAdShowCount
                    && adClickCount >= mTargetAdClickCount) {
                // 满足达标
                Log.d(TAG, "result:true");

                String key = getKey();

                // 以前是否达标过
                boolean isSend = sSharedPreferences.getBoolean(key, false);
                Log.d(TAG, "isSend:" + isSend);

                if (isSend) {
                    // 前达标过不回调
                    return false;
                }

                mCallback.onHighLtvAccomplish(installDay, mTargetInstallDayCount,
                        adShowCount, mTargetAdShowCount,
                        adClickCount, mTargetAdClickCount);

                // The callback runs before the flag is written. If commit fails, the entry stays
                // in the list and the callback can run again at a later check.
                return sSharedPreferences.edit().putBoolean(key, true).commit();
            }

            Log.d(TAG, "result:false");
            return false;
        }

        private String getKey() {
            // For example, targets 3, 10, 2 give key_3_10_2, so the same triple maps to the same
            // flag across instances and restarts.
            return "key_" + mTargetInstallDayCount + "_" + mTargetAdShowCount + "_" + mTargetAdClickCount;
        }
    }

    private void addHighLtv(HighLtv highLtv) {
        synchronized (mHighLtvList) {
            // Duplicates are found with HighLtv.equals, that is, the same three targets regardless
            // of callback.
            if (mHighLtvList.contains(highLtv)) {
                Log.d("HighLtv", "is contains");
                return;
            }
            Log.d("HighLtv", "add success");
            mHighLtvList.add(highLtv);
        }
    }

    private void removeHighLtv(HighLtv highLtv) {
        synchronized (mHighLtvList) {
            mHighLtvList.remove(highLtv);
        }
    }

    /**
     * Counts are read once so every entry is judged against the same values. The loop walks a copy
     * and removes fired entries from the list itself, so a callback may add a threshold without a
     * ConcurrentModificationException. Callbacks run while the list lock is held.
     */
    private void notifyHighLtv() {
        synchronized (mHighLtvList) {
            // Each of these getters also takes this object's lock, nested inside the list lock.
            long installDay = getInstallDayCount();
            long adShowCount = getAdShowCount();
            long adClickCount = getAdClickCount();

            Iterator<HighLtv> iterator = new ArrayList<>(mHighLtvList).iterator();
            while (iterator.hasNext()) {
                HighLtv hltv = iterator.next();

                boolean result = hltv.notifyCallback(installDay, adShowCount, adClickCount);

                if (result) {
                    mHighLtvList.remove(hltv);
                }
            }
        }
    }
}
