/*
 * Runs the announcer's settings screen: a master switch, a vibrate option, call and SMS switches,
 * a row that opens the per-app list, and a test-voice row. onCreate finds the views, loads each
 * saved choice from CallerPreference and starts TtsManager with a callback that records in
 * isSupportedTTS whether speech is available. The master switch takes effect only when
 * notification access is granted and speech is supported. Otherwise a snackbar, tagged with the
 * problem type, offers the remedy. For missing access, the remedy opens the access page and starts
 * a handler that polls every 200 ms until access appears; onResume cancels that poll and checks
 * again.
 */
package com.renrafen.announce.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrafen.announce.R;
import com.renrafen.announce.engine.TtsCompat;
import com.renrafen.announce.engine.TtsManager;
import com.renrafen.announce.ui.view.CustomSnackbar;
import com.renrafen.announce.ui.view.CustomSwitch;
import com.renrafen.announce.ui.view.SwitchItem;
import com.renrafen.announce.utils.AppInfoProvider;
import com.renrafen.announce.utils.CallerPreference;
import com.renrafen.announce.utils.CommonUtil;
import com.renrafen.announce.utils.StatusBarUtil;
import com.renrafen.announce.utils.permission.GPermission;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SwitchItem.OnItemCheckedChangeListener {

    private final static String TAG = MainActivity.class.getSimpleName();

    private TextView announcerSwitchDesTv, appNumbersTv;
    private View testVoiceLayout, vibrateCheckedLayout, bottomView, appAnnouncerLayout, viewLine;
    private CustomSwitch overSwitch;
    private SwitchItem callSwitch, smsSwitch;
    private AppCompatCheckBox vibrateCheckBox;
    private CustomSnackbar snackbar;
    /**
     * The snackbar stores one of these as its tag so its single click listener can tell which
     * remedy to run; the two values only need to differ.
     */
    private int TYPE_NO_PERMISSION = 1001, TYPE_NO_TTS = 1002;

    private Context context;
    /**
     * Delay in milliseconds before the first poll and between later polls for notification access.
     */
    private final int detectDelayTime = 200;
    /**
     * Message code for the poll; every send and every removeMessages call must use this same
     * value.
     */
    private int TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER = 1;
    private TtsSupportCallbackImp ttsSupportCallbackImp;
    /**
     * Stays false until the TTS callback reports, so a switch tap before then shows the no-TTS
     * snackbar when access is already granted.
     */
    private boolean isSupportedTTS;

    /**
     * Explicit intent to this screen; the poll handler uses it to come back once access is
     * granted.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setStatusBarIconColor(this);
        context = this;
        // Views must be found before initData and bindListener, because both use the view fields.
        initView();
        initData();
        bindListener();
    }


    private void bindListener() {
        testVoiceLayout.setOnClickListener(this);
        appAnnouncerLayout.setOnClickListener(this);
        vibrateCheckedLayout.setOnClickListener(this);
        callSwitch.setOnItemCheckedChangeListener(this);
        smsSwitch.setOnItemCheckedChangeListener(this);
        // Each change is saved immediately; tapping the whole row toggles the box in onClick, so
        // that path is saved here too.
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CallerPreference.setVibrateChecked(context, isChecked);
            }
        });

        overSwitch.setOnSwitchChangeListener(new CustomSwitch.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(boolean isChecked) {
                // Access is checked before speech support, so with both missing only the access
                // snackbar appears. Only the final branch saves the new state; the snackbar paths
                // force the switch off without saving.
                if (!GPermission.getInstance().isNotificationServiceEnable(context)) {
                    showNoPermissionSnackbar(0);
                } else if (!isSupportedTTS) {
                    showNoTTSSnackbar(0);
                } else {
                    changeSwitchUI(isChecked);
                    CallerPreference.setOverallChecked(context, isChecked);
                }
            }
        });

        snackbar.setClickListener(new CustomSnackbar.OnButtonClickListener() {
            @Override
            public void onClick() {
                // Both snackbar methods set the tag before showing it, so the tag here is one of
                // the two type codes.
                int type = (int) snackbar.getTag();
                if (type == TYPE_NO_PERMISSION) {
                    GPermission.getInstance().requestAccessNotification(context);
                    // After the access settings page opens, polling starts so the app can notice
                    // the grant without waiting for the user to come back.
                    finishSettingPagesHandler.sendMessageDelayed(finishSettingPagesHandler.obtainMessage(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER), detectDelayTime);
                } else if (type == TYPE_NO_TTS) {
                    // Opens the store listing through whichever app handles a view intent for it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,

                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));

                }

            }
        });

        testVoiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The row dims while pressed and restores on release or cancel; returning false
                // lets the normal click still fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        testVoiceLayout.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        testVoiceLayout.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }


    private void initData() {
        ttsSupportCallbackImp = new TtsSupportCallbackImp();
        TtsManager.getInstance().init(this, ttsSupportCallbackImp);
        // Switches take their saved values before changeSwitchUI runs, so the dependent rows
        // match. The master switch can be restored as on without access; onResume then turns it
        // off again.
        overSwitch.setChecked(CallerPreference.getOverallChecked(this));
        vibrateCheckBox.setChecked(CallerPreference.getVibrateChecked(this));
        callSwitch.setChecked(CallerPreference.getCallChecked(this));
        smsSwitch.setChecked(CallerPreference.getSmsChecked(this));
        changeSwitchUI(overSwitch.isChecked());
        // The count comes from the app info cache. For example, a cache of 12 entries gives "12",
        // and a null cache formats an empty string into the text.
        appNumbersTv.setText(getString(R.string.app_numbers, AppInfoProvider.getAppInfoCache() == null ? "" : AppInfoProvider.getAppInfoCache().size() + ""));
    }


    private void initView() {
        setToolbar();
        announcerSwitchDesTv = findViewById(R.id.tv_switch_des);
        overSwitch = findViewById(R.id.over_switch);
        testVoiceLayout = findViewById(R.id.ll_test_voice);
        viewLine = findViewById(R.id.view_line);
        vibrateCheckedLayout = findViewById(R.id.ll_item_vibrate);
        vibrateCheckBox = findViewById(R.id.cb_vibrate);
        callSwitch = findViewById(R.id.switch_item_call);
        smsSwitch = findViewById(R.id.switch_item_sms);
        appAnnouncerLayout = findViewById(R.id.layout_app);
        appNumbersTv = findViewById(R.id.tv_app_numbers);
        bottomView = findViewById(R.id.view_bottom);
        snackbar = findViewById(R.id.snackbar);

    }


    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item is reported as handled, including ids that match neither branch.
                if (item.getItemId() == R.id.menu_about) {
                    AboutActivity.start(context);
                    return true;
                }
                if (item.getItemId() == R.id.menu_feedback) {
                    CommonUtil.composeEmail(context, 5.0f, false);
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Shows the dependent rows when on and hides them when off; this changes only the UI and saves
     * nothing.
     */
    private void changeSwitchUI(boolean isChecked) {
        announcerSwitchDesTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
        vibrateCheckedLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        callSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        smsSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        appAnnouncerLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(!isChecked ? View.GONE : View.VISIBLE);

    }

    // Polls until notification access is granted, then returns to this screen and enables the announcer
    @SuppressLint("HandlerLeak")
    private Handler finishSettingPagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each poll checks access once. On a grant it drops any queued poll and brings this
            // screen back; otherwise it queues the next poll after detectDelayTime.
            if (GPermission.getInstance().isNotificationServiceEnable(context)) {
                finishSettingPagesHandler.removeMessages(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER);
                MainActivity.start(context);
                // Access was granted from the settings page, so the announcer is switched on and
                // saved without waiting for the user to tap it, when a speech engine is supported.
                if (isSupportedTTS) {
                    overSwitch.setChecked(true);
                    CallerPreference.setOverallChecked(context, true);
                    changeSwitchUI(true);
                }
            } else {
                finishSettingPagesHandler.sendMessageDelayed(finishSettingPagesHandler.obtainMessage(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER), detectDelayTime);
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground, for example back from the settings page, stops any pending
        // poll, and the checks below take over.
        finishSettingPagesHandler.removeMessages(TYPE_PERMISSION_GROUP_NOTIFICATION_LISTENER);
        appNumbersTv.setText(getString(R.string.app_numbers, AppInfoProvider.getAppInfoCache() == null ? "" : AppInfoProvider.getAppInfoCache().size() + ""));
        // Without access the snackbar appears after 100 ms and the switch is forced off. With
        // access but no speech support, the engine is initialised again and its callback decides
        // the UI.
        if (!GPermission.getInstance().isNotificationServiceEnable(this)) {
            showNoPermissionSnackbar(100);
        } else if (!isSupportedTTS) {
            TtsManager.getInstance().init(this, ttsSupportCallbackImp);
        }
    }

    /**
     * Forces the switch off on screen only; the saved preference keeps its value, so the TTS
     * callback can restore it once access returns.
     */
    private void showNoPermissionSnackbar(long delayMills) {
        snackbar.setButtonText(getString(R.string.snackbar_no_permission_button_text));
        snackbar.setMessageText(getString(R.string.snackbar_no_permission_msg));
        snackbar.setTag(TYPE_NO_PERMISSION);
        snackbar.show(delayMills);
        overSwitch.setChecked(false);
        changeSwitchUI(false);
    }

    /**
     * Like the access snackbar, except that clicking its button opens the store listing instead of
     * the access settings page.
     */
    private void showNoTTSSnackbar(long delayMills) {
        snackbar.setButtonText(getString(R.string.snackbar_no_tts_button_text));
        snackbar.setMessageText(getString(R.string.snackbar_no_tts_msg));
        snackbar.setTag(TYPE_NO_TTS);
        snackbar.show(delayMills);
        overSwitch.setChecked(false);
        changeSwitchUI(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The speech engine is shared with ReadNotificationService, so it stays up.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_app) {
            AppAnnouncerActivity.start(this);
        } else if (v.getId() == R.id.ll_test_voice) {
            // The TTS callback disables this row when speech is unsupported, so this click only
            // runs when an engine was reported.
            TtsManager.getInstance().speak(getString(R.string.test_voice_content));
        } else if (v.getId() == R.id.ll_item_vibrate) {
            vibrateCheckBox.setChecked(!vibrateCheckBox.isChecked());
        }
    }


    @Override
    public void onCheckedChange(View view, boolean checked) {
        // Call and SMS choices are saved even while the master switch is off and their rows are
        // hidden.
        if (view.getId() == R.id.switch_item_call) {
            CallerPreference.setCallChecked(this, checked);
        } else if (view.getId() == R.id.switch_item_sms) {
            CallerPreference.setSmsChecked(this, checked);
        }
    }

    /**
     * Receives the result of each TtsManager.init call, both the one in initData and any repeat
     * from onResume.
     */
    class TtsSupportCallbackImp implements TtsCompat.TtsSupportCallback {

        @Override
        public void onCallBack(boolean isSupportedTTS) {
            MainActivity.this.isSupportedTTS = isSupportedTTS;
            // Unsupported: the test row is disabled and dimmed, the engine is released, and the
            // snackbar resets the master switch.
            if (!isSupportedTTS) {
                testVoiceLayout.setEnabled(false);
                testVoiceLayout.setAlpha(0.5f);
                TtsManager.getInstance().release();
                showNoTTSSnackbar(100);
            } else {
                testVoiceLayout.setEnabled(true);
                testVoiceLayout.setAlpha(1f);
                // Supported and access granted: the master switch and rows are restored from the
                // saved preference. Without access, the UI is left for onResume's snackbar to
                // handle.
                if (GPermission.getInstance().isNotificationServiceEnable(context)) {
                    overSwitch.setChecked(CallerPreference.getOverallChecked(context));
                    changeSwitchUI(CallerPreference.getOverallChecked(context));
                }
            }
        }

    }
}
