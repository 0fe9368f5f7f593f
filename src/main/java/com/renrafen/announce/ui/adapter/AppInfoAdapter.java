/*
 * Binds each app entry to a list row showing its icon, its name and an on/off switch. The switch's
 * starting state is looked up through DatabaseTools by package name. Each toggle, whether from the
 * switch or from a tap on the row, is written back with changeSwitchStatus.
 */
package com.renrafen.announce.ui.adapter;

import android.view.View;
import android.widget.Switch;

import com.renrafen.announce.R;
import com.renrafen.announce.bean.AppInfo;
import com.renrafen.announce.dao.DatabaseTools;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AppInfoAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    public AppInfoAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {
        helper.setImageDrawable(R.id.iv_app_icon, item.getIcon())
                .setText(R.id.tv_app_name, item.getName())
                .setChecked(R.id.item_switch, DatabaseTools.queryAppChecked(item.getPackageName()));
        // The listeners below are set again on every bind, so a recycled row always writes for the
        // item it now shows.
        final Switch aSwitch = helper.getView(R.id.item_switch);
        aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Switch has already toggled itself when onClick runs, so isChecked here is
                // the new state.
                DatabaseTools.changeSwitchStatus(item.getPackageName(), aSwitch.isChecked());
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aSwitch.setChecked(!aSwitch.isChecked());
                DatabaseTools.changeSwitchStatus(item.getPackageName(), aSwitch.isChecked());
            }
        });
    }
}
