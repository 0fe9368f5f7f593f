/*
 * Screen opened by start with an explicit intent; onCreate shows the layout, sets the status bar's
 * icon colour and fills in the version line.
 */
package com.renrafen.announce.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrafen.announce.R;
import com.renrafen.announce.utils.CommonUtil;
import com.renrafen.announce.utils.StatusBarUtil;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtil.setStatusBarIconColor(this);
        TextView versionTv = findViewById(R.id.tv_version);
        // The version name fills the format argument of about_version; if the package manager does
        // not know the package, the name is empty.
        versionTv.setText(getString(R.string.about_version, CommonUtil.getAppVersionName(this)));
    }
}
