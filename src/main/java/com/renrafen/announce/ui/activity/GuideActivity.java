/*
 * First-run guide that asks the user to grant notification listener access before moving on to
 * MainActivity. On first launch it records the guide as seen; every later launch goes straight to
 * MainActivity. goToGrant hands the request to GPermission and, once the rationale is accepted, a
 * Handler polls every 200 ms until access is enabled. onResume moves on whenever access is already
 * enabled. Skip and back also lead to MainActivity.
 */
package com.renrafen.announce.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import arch.talent.permissions.Chain;

import com.renrafen.announce.R;
import com.renrafen.announce.utils.AppInfoProvider;
import com.renrafen.announce.utils.CallerPreference;
import com.renrafen.announce.utils.StatusBarUtil;
import com.renrafen.announce.utils.permission.GPermission;
import com.renrafen.announce.utils.permission.SimplePermissionCallbacks;
import com.renrafen.announce.utils.permission.SimpleRationaleCallbacks;

import java.util.concurrent.Executors;

public class GuideActivity extends AppCompatActivity {

    /**
     * Used as the message code for the polling messages, so removeMessages clears only the pending
     * polls.
     */
    private int TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER = 1;

    private final int detectDelayTime = 200;

    @SuppressLint("HandlerLeak")
    private Handler finishSettingPagesHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once access is on, queued polls are cleared and this activity is relaunched to bring
            // the app forward. Being singleTask, this instance comes back and its onResume goes on
            // to MainActivity.
            if (GPermission.getInstance().isNotificationServiceEnable(GuideActivity.this)) {
                finishSettingPagesHandler.removeMessages(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER);
                //自己的应用的权限已经开启,这里ui更新操作
                startActivity(new Intent(GuideActivity.this, GuideActivity.class));
            } else {
                //继续等待中
                finishSettingPagesHandler.sendMessageDelayed(
                        finishSettingPagesHandler.obtainMessage(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER),
                        detectDelayTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        StatusBarUtil.setStatusBarIconColor(this);
        initData();
        // The first-open flag is read before it is updated, so only the very first launch stays on
        // this screen.
        if (!CallerPreference.isFirstOpenGuide(this)) { // 如果不是第一次进入
            goNextActivity();
            return;
        }
        CallerPreference.updateFirstOpenGuide(this);
    }

    private void initData() {
        // 提前预加载应用库
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppInfoProvider.getAppInfo(GuideActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the settings screen with access granted moves on at once, independent
        // of the polling handler.
        if (GPermission.getInstance().isNotificationServiceEnable(this)) {
            goNextActivity();
        }
    }

    public void goToGrant(View view) {

        GPermission.getInstance()
                .requestNotificationListenerServiceEnabled(this,
                        new SimpleRationaleCallbacks() {
                            @Override
                            public void onRationaleAccepted(Chain chain) {
                                super.onRationaleAccepted(chain);
                                // Polling starts only after the rationale is accepted.
                                finishSettingPagesHandler.sendMessageDelayed(
                                        finishSettingPagesHandler.obtainMessage(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER),
                                        detectDelayTime);
                            }
                        },
                        new SimplePermissionCallbacks() {
                            @Override
                            public void onFinishPermissionRequest(int type) {
                                super.onFinishPermissionRequest(type);
                                // Stops polling when the permission request ends, whatever its
                                // outcome.
                                finishSettingPagesHandler.removeMessages(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER);
                            }
                        });
    }

    public void skip(View view) {
        goNextActivity();
    }

    private void goNextActivity() {
        MainActivity.start(this);
        // Finishing removes the guide from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, but MainActivity is still started, so back acts like skip.
        super.onBackPressed();

        goNextActivity();
    }
}
