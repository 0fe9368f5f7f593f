/*
 * A bottom bar with a message and one button that slides up into view and back down by animating
 * its vertical translation. It starts pushed down by its own measured height. show() slides it up
 * after a delay and schedules an auto-hide. hide() slides it down and, 150 ms later, clears the
 * shown flag and tells the status listener. The isShow flag keeps a second show from starting
 * while one is in progress.
 */
package com.renrafen.announce.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.announce.R;

public class CustomSnackbar extends LinearLayout {

    /**
     * True from show() until 150 ms after hide(); show() does nothing while it is true.
     */
    private boolean isShow = false;

    /**
     * Counts the shows, so an auto-hide only hides the show that posted it.
     */
    private int showCount;

    private TextView buttonTv, msgTv;

    private OnButtonClickListener clickListener;

    private OnSnackBarStatusListener statusListener;

    public CustomSnackbar(Context context) {
        super(context);
        init(context);
    }

    public CustomSnackbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent, so the layout root's own params are ignored and explicit
        // match-width, wrap-height params are given instead.
        View mView = LayoutInflater.from(context).inflate(R.layout.snackbar_layout, null);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonTv = mView.findViewById(R.id.tv_button);
        msgTv = mView.findViewById(R.id.tv_msg);
        // The button tells the click listener first and then hides the bar, so every button press
        // ends with onHide.
        buttonTv.setOnClickListener(view -> {
            if (null != clickListener) {
                clickListener.onClick();
            }
            hide();
        });
        // Posted so it runs after the first layout, when the measured height is known; run
        // directly, the height would still be 0 and the bar would start visible.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationY(getMeasuredHeight());
            }
        });
    }

    public void setButtonText(String text) {
        buttonTv.setText(text);
    }

    public void setMessageText(String text) {
        msgTv.setText(text);
    }

    public void setOnSnackBarStatusListener(OnSnackBarStatusListener listener) {
        statusListener = listener;
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void show(long delay) {
        if (isShow) return;
        isShow = true;
        final int shownCount = ++showCount;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(CustomSnackbar.this).translationY(0).setDuration(150).start();
            }
        }, delay);
        // Auto-hide runs 2500 ms after the slide-in starts, e.g. delay 500 hides at 3000 ms. It
        // does nothing if the bar was already hidden by then, or hidden and shown again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShow || shownCount != showCount) return;
                hide();
            }
        }, delay + 2500);
    }

    public void hide() {
        // Hiding while already hidden still runs the slide and still calls onHide after 150 ms.
        post(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(CustomSnackbar.this).translationY(getMeasuredHeight()).setDuration(150).start();
            }
        });
        // This delay matches the 150 ms slide, so a show() arriving during the slide-out is still
        // ignored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isShow = false;
                if (null != statusListener) {
                    statusListener.onHide();
                }
            }
        }, 150);
    }

    public interface OnButtonClickListener {
        public void onClick();
    }

    public interface OnSnackBarStatusListener {
        public void onHide();
    }
}
