/*
 * Screen with a master switch for per-app announcements and a list of installed apps. onCreate
 * binds the views and starts loading the app list on an IO thread, taking AppInfoProvider's cached
 * list if there is one and scanning otherwise. The result is delivered on the main thread to the
 * adapter. The switch state is restored from CallerPreference. Toggling the switch saves the
 * preference that ReadNotificationService's package filter reads and shows or hides the list.
 */
package com.renrafen.announce.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.renrafen.announce.R;
import com.renrafen.announce.bean.AppInfo;
import com.renrafen.announce.ui.adapter.AppInfoAdapter;
import com.renrafen.announce.utils.AppInfoProvider;
import com.renrafen.announce.utils.CallerPreference;
import com.renrafen.announce.utils.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AppAnnouncerActivity extends AppCompatActivity {

    private AppInfoAdapter appInfoAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private View appOverSwitchLayout;
    private Switch appSwitch;
    private Context context;
    /**
     * Kept so the subscription can be disposed in onDestroy.
     */
    private Disposable loadDisposable;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppAnnouncerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_announcer);
        StatusBarUtil.setStatusBarIconColor(this);
        context = this;
        // initView must run first because the other two use its view fields. initData restores the
        // switch before bindListener attaches the change listener, so restoring does not write the
        // preference back.
        initView();
        initData();
        bindListener();

    }

    private void bindListener() {

        appOverSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch, which in turn fires the change
                // listener below.
                appSwitch.setChecked(!appSwitch.isChecked());
            }
        });

        appSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CallerPreference.setAppChecked(context, isChecked);
                // INVISIBLE rather than GONE keeps the list's layout space when the switch is off.
                recyclerView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }


    private void initData() {
        AppAnnouncerActivity activity = this;
        // Emits one list and never completes. The subscription still stays active until disposed.
        Observable.create((ObservableEmitter<List<AppInfo>> emitter) -> {
            List<AppInfo> appInfoList = AppInfoProvider.getAppInfoCache();
            if (appInfoList == null) {
                appInfoList = AppInfoProvider.getAppInfo(activity);
            }
            emitter.onNext(appInfoList);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(List<AppInfo> appInfos) {
                        // Runs on the main thread, and only after onCreate has returned, since
                        // delivery is posted there. It therefore always follows the progress bar
                        // setup at the end of initData.
                        appInfoAdapter.setNewData(appInfos);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        appSwitch.setChecked(CallerPreference.getAppChecked(this));
        recyclerView.setVisibility(appSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // The spinner is shown only while the switch is on; onNext hides it once the list arrives.
        progressBar.setVisibility(appSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A list still loading is no longer delivered to this screen.
        loadDisposable.dispose();
    }

    public void goBack(View view) {
        finish();
    }

    private void initView() {
        appOverSwitchLayout = findViewById(R.id.cl_app_over_switch);
        appSwitch = findViewById(R.id.item_switch);
        recyclerView = findViewById(R.id.recycle_app);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and receives its data later through setNewData.
        appInfoAdapter = new AppInfoAdapter(R.layout.item_app_notification);
        recyclerView.setAdapter(appInfoAdapter);
        progressBar = findViewById(R.id.loading_progress);

    }
}
