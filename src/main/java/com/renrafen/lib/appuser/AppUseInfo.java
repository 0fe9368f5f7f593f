/*
 * Defines a process-wide usage tracker: a lazily created singleton holding the application
 * context, an ad callback and a use callback, plus abstract queries and counters for install and
 * update times, open count, day statistics and ad show and click counts and values. Callers get it
 * with getInstance(), call init(Context) with any context, and may attach callbacks through the
 * chainable setters. The subclass does its own setup in onInit(), which init calls only after it
 * has stored a context. The deprecated context-taking methods ignore their argument and forward to
 * the parameterless versions.
 */
package com.renrafen.lib.appuser;

import android.app.Application;
import android.content.Context;

/**
 * Description:统计用户在App内的使用情况
 * <p>
 * 应用首次安装时间：应用本次安装时间——依次尝试 PackageManger，应用内SharePreferences是否有记录
 * 应用打开次数：应用启动次数
 * 应用连续使用天数：按自然天为标准，以应用本次安装时间为开始记数的第一天，后续每次启动应用，在应用当天是否继续使用过滤
 * 应用累计使用天数：某天启动应用，则使用应用次数+1，一天可能启动多次应用，但累计使用天数一天只能+1
 */

public abstract class AppUseInfo {

    /**
     * Set by the first successful init and null until then; init uses it as its run-once guard.
     */
    protected Context mApplicationContext;
    /**
     * Both callbacks stay null unless set through the setters below.
     */
    protected AdCallBack mAdCallback;
    protected UseCallback mUseCallback;

    /**
     * Created on the first getInstance call under the class lock, then reused for every later
     * call.
     */
    private static AppUseInfo sInstance;

    @Deprecated
    public static AppUseInfo getInstance(Context context){
        getInstance().init(context);
        return getInstance();
    }

    public static AppUseInfo getInstance(){
        if(sInstance == null){
            synchronized (AppUseInfo.class){
                if(sInstance == null){
                    // The instance is always AppUseInfoImpl; sInstance is private and is assigned
                    // nowhere else.
                    sInstance = new AppUseInfoImpl();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns this so that calls chain, for example
     * getInstance().setAdCallback(a).setUseCallback(u).
     */
    public final AppUseInfo setAdCallback(AdCallBack callBack){
        this.mAdCallback = callBack;
        return this;
    }
    public final AppUseInfo setUseCallback(UseCallback callBack){
        this.mUseCallback = callBack;
        return this;
    }

    /**
     * Subclass setup hook; init calls it only on the call that stores the context, so
     * mApplicationContext is already set when it runs.
     */
    protected abstract void onInit();

    /**
     * A null context is ignored without storing anything, so a later call can still initialise. An
     * Application is kept as is, and any other context is replaced by its application context so
     * that no shorter-lived context is held.
     */
    public final void init(Context context) {
        if(mApplicationContext != null)
            return;

        if(context == null)
            return;

        if(context instanceof Application){
            mApplicationContext = context;
        }else{
            mApplicationContext = context.getApplicationContext();
        }

        onInit();
    }

    /**
     * 应用软件的首次安装时间
     */
    @Deprecated
    public long getInstallTime(Context context){
        // The context argument is unused; the result comes from the parameterless overload, as
        // with the other deprecated methods below.
        return getInstallTime();
    }

    /**
     * 应用最近一次安装或更新的时间
     */
    @Deprecated
    public long getUpdateTime(Context context){
        return getUpdateTime();
    }

    /**
     * 应用软件的安装或更新后的版本号
     */
    @Deprecated
    public int getUpdateVersion(Context context){
        return getUpdateVersion();
    }

    /**
     * 应用启动次数+1
     */
    @Deprecated
    public void addOpenCount(Context context){
        addOpenCount();
    }

    /**
     * 应用启动次数count
     */
    @Deprecated
    public int getOpenCount(Context context){
        return getOpenCount();
    }

    /**
     * 应用软件的首次安装时间
     */
    public abstract long getInstallTime();

    /**
     * 应用软件的存在于此版本号是否有进行更新
     */
    public abstract boolean hasUpdate(Context context);

    /**
     * 应用最近一次安装或更新的时间
     */
    public abstract long getUpdateTime();

    /**
     * 应用软件的安装或更新后的版本号
     */
    public abstract int getUpdateVersion();

    /**
     * 应用启动次数+1
     */
    public abstract void addOpenCount();


    /**
     * 应用启动次数count
     */
    public abstract int getOpenCount();

    /**
     * 是否开启了需要统计应用的使用天数功能
     * 该功能开关在 按应用改变
     * 即：假设10月1日的时候，新版本，开启需要统计应用的使用天数功能，这个时候 因为第一次统计，那么只能从10月1日开始算起
     * 所以，所有基于此功能的数值，应当是按照 每个应用自从此功能启动后方开始
     *
     * 除以功能函数 没有以原点开始 为干扰
     * 如： getInstallDayCount
     */
    public abstract boolean needStatisticalDay();

    /**
     * 使用一天
     */
    public abstract void addUseDay();

    /**
     * 累计使用过的天数（自然天为单位） （根据用户使用的时间记录）
     * 注意：该功能以添加后开始，无法获取历史数据
     */
    public abstract long getUseDayCount();

    /**
     * 获得某个连续使用天数
     */
    public abstract long getNowMaxContinuousUseDayCount();

    /**
     * 获得某次连续使用天数 开始的时间
     */
    public abstract long getNowMaxContinuousUseDayStartTime();

    /**
     * 获得最大的连续使用天数
     */
    public abstract long getHistoryMaxContinuousUseDayCount();

    /**
     * 获得最大的连续使用天数 开始的时间
     */
    public abstract long getHistoryMaxContinuousUseDayStartTime();

    /**
     * 自安装初累计过年去了多少天（自然天为单位）  （根据安装的时间记录）
     */
    public abstract long getInstallDayCount();

    /**
     * 记录显示广告的次数 （广告价值：0 ）
     */
    public final void addAdShowCount(){
        // Counts one show with a value of 0; the abstract overload then records the count without
        // adding any value.
        addAdShowCount(0);
    }

    /**
     * 记录显示广告的次数 （广告价值：传递 不计算增值）
     */
    public abstract void addAdShowCount(int ltv);

    /**
     * 显示广告总次数
     */
    public abstract long getAdShowCount();

    /**
     * 记录点击广告的次数 （广告价值：0 ）
     */
    public final void addAdClickCount(){
        addAdClickCount(0);
    }

    /**
     * 记录点击广告的次数 （广告价值：传递 不计算增值）
     */
    public abstract void addAdClickCount(int ltv);

    /**
     * 点击广告总次数
     */
    public abstract long getAdClickCount();

    /**
     * 广告展示总增值
     */
    public abstract double getAdShowLtv();

    /**
     * 广告点击总增值
     */
    public abstract double getAdClickLtv();

    /**
     * 总增值
     */
    public abstract double getAdAllLtv();

    /**
     * Registers a callback with three targets (install days, ad shows, ad clicks);
     * AdHighLtvCallBack receives each current value beside its target.
     */
    public abstract void addHighLtvCallback(long targetInstallDayCount, long targetAdShowCount, long targetAdClickCount, AdHighLtvCallBack callback);

    public interface AdHighLtvCallBack{
        void onHighLtvAccomplish(long installDay, long targetInstallDayCount, long adShowCount, long targetAdShowCount, long adClickCount, long targetAdClickCount);
    }

    public interface AdCallBack{
        /**
         * Each method receives the value before and after a single update; the ltv methods use int
         * while the getters above return double.
         */
        void onAdShowCountChange(Context context, long upFrom, long upTo);

        void onAdShowLtvChange(Context context, int ltvBefore, int ltvAfter);

        void onAdClickCountChange(Context context, long upFrom, long upTo);

        void onAdClickLtvChange(Context context, int ltvBefore, int ltvAfter);

        void onAdAllLtvChange(Context context, int ltvBefore, int ltvAfter);
    }

    /**
     * Each method reports one day statistic's value before and after a single update.
     */
    public interface UseCallback{
        void onInstallDayCountChange(Context context, long upFrom, long upTo);

        void onUseDayCountChange(Context context, long upFrom, long upTo);

        void onNowMaxContinuousUseDayCountChange(Context context, long upFrom, long upTo);

        void onHistoryMaxContinuousUseDayCountChange(Context context, long upFrom, long upTo);
    }
}
