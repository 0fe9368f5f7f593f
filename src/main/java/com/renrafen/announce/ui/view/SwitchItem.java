/*
 * A settings row that shows an icon, a title, a description and a Switch, with an optional divider
 * line. These are read from XML attributes, falling back to the call icon and call texts. Clicking
 * anywhere on the row toggles the Switch. Whenever the Switch's state changes, whether from the
 * user, the row click or setChecked, the change goes to the item listener with this row as the
 * view.
 */
package com.renrafen.announce.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renrafen.announce.R;

public class SwitchItem extends LinearLayout {

    private Switch switchView;

    private OnItemCheckedChangeListener mListener;

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        this.mListener = listener;
    }

    public SwitchItem(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // These defaults are used when the view is created in code or an attribute is missing.
        int resId = R.mipmap.ic_call, titleId = R.string.call_title, desId = R.string.call_des;
        boolean showLine = false;

        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchItem);
            resId = array.getResourceId(R.styleable.SwitchItem_switchItemIcon, R.mipmap.ic_call);
            titleId = array.getResourceId(R.styleable.SwitchItem_switchItemTitle, R.string.call_title);
            desId = array.getResourceId(R.styleable.SwitchItem_switchItemDescription, R.string.call_des);
            showLine = array.getBoolean(R.styleable.SwitchItem_switchItemShowLine, false);
            array.recycle();
        }

        // Inflated without a parent, so explicit match-width, wrap-height params are given when it
        // is added.
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_switch_item, null);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView iv = mView.findViewById(R.id.iv_icon);
        TextView titleTv = mView.findViewById(R.id.tv_title);
        TextView desTv = mView.findViewById(R.id.tv_des);
        switchView = mView.findViewById(R.id.item_switch);
        View view = mView.findViewById(R.id.view_line);

        iv.setImageResource(resId);
        titleTv.setText(titleId);
        desTv.setText(desId);
        view.setVisibility(showLine ? View.VISIBLE : View.GONE);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Passes SwitchItem.this rather than the Switch, so one listener can tell several
                // rows apart by view.
                if (null != mListener) {
                    mListener.onCheckedChange(SwitchItem.this, isChecked);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the Switch's change listener above, so the item listener hears
                // about row clicks too.
                switchView.setChecked(!switchView.isChecked());
            }
        });
    }

    public void setChecked(boolean isChecked) {
        // The null check covers a layout without an item_switch view. Passing the current state
        // does not reach the listener, because the Switch reports only actual changes.
        if (null != switchView) {
            switchView.setChecked(isChecked);
        }
    }

    public interface OnItemCheckedChangeListener {
        public void onCheckedChange(View v, boolean isChecked);
    }
}
