/*
 * Rating dialog that sends a five-star rating to the store listing and any lower rating to a
 * prefilled feedback email. show asks the IEvaluationOperate whether to appear, defaulting to
 * DefaultEvaluationOperate, and then clears the first-show flag in UtilsPreference. onCreate wires
 * the views and records the show time, and rating changes update the text and confirm button.
 * Confirm picks the store or email route, marks the app evaluated and dismisses.
 * setEvaluationOperate must be called before show to replace the default check.
 */
package com.renrafen.utils.evaluation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrafen.utils.AppUtil;
import com.renrafen.utils.CallerAppCompatDialog;
import com.renrafen.utils.R;
import com.renrafen.utils.UtilsPreference;

/**
 * 应用评分的弹框，评价不好的跳转系统邮件进行邮箱反馈
 */
public class EvaluationGuideDialog extends CallerAppCompatDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private AppCompatRatingBar ratingBar;
    private TextView descView;
    private IEvaluationOperate evaluationOperate;
    private TextView confirmView;
    /**
     * Set true only when show passes the operate's check; isShow reports it.
     */
    private boolean isShow = false;

    public EvaluationGuideDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluatoin_guide);
        ratingBar = findViewById(R.id.ratingBarView);
        descView = findViewById(R.id.descView);
        confirmView = findViewById(R.id.confirmView);
        ratingBar.setOnRatingBarChangeListener(this);
        confirmView.setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        // onCreate runs on the first show, so this records when the dialog was first displayed.
        UtilsPreference.setEvaluationDialogShowTime(getContext(), System.currentTimeMillis());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // This later call is the one in effect, so touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        // Converts the margin dimension to whole pixels with rounding, so 16.6 becomes 17; the
        // transparent inset background leaves that margin around the full-width window on every
        // side.
        int dimension = (int)(getContext().getResources().getDimension(R.dimen.dialog_horizontal_margin)+0.5f);
        InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, dimension, dimension, dimension, dimension);
        getWindow().setBackgroundDrawable(insetDrawable);
    }

    public void setEvaluationOperate(IEvaluationOperate evaluationOperate) {
        this.evaluationOperate = evaluationOperate;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmView) {
            float ratingCount = ratingBar.getRating();
            // Only an exact 5 goes to the store; every lower rating takes the email route.
            if (ratingCount == 5) {
                AppUtil.goGooglePlayMarket(getContext());
            } else {
                // Falls back to DefaultEvaluationOperate when none was set.
                if (evaluationOperate == null) {
                    evaluationOperate = new DefaultEvaluationOperate();
                }
                // The "<br/>" separators suit the HTML parsing that AppUtil.composeEmail applies
                // to the body when DeviceUtil.isMiui is false.
                String content = evaluationOperate.getEmailContent(getContext(), ratingCount, true, "<br/>");
                String[] mailTo = evaluationOperate.getMailTo(getContext());
                String subject = evaluationOperate.getEmailSubject(getContext());
                AppUtil.composeEmail(getContext(), mailTo, subject, content);
            }
            // Recorded for both routes, whether or not the store or email app actually opened.
            UtilsPreference.setHasAppEvaluate(getContext() , true);
            dismiss();
        } else if (v.getId() == R.id.dialog_close) {
            // The close button dismisses without marking the app as evaluated.
            dismiss();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A zero rating disables confirm and grays its background; a rating of 5 and lower
        // non-zero ratings get different prompts but the same enabled style.
        confirmView.setEnabled(rating != 0);
        if (rating == 0) {
            confirmView.setBackgroundResource(R.mipmap.bg_gray_radius);
            descView.setText(getString(R.string.evaluate_normal));
        } else if (rating == 5) {
            descView.setText(getString(R.string.evaluate_rating_five));
            confirmView.setBackgroundResource(R.drawable.selector_float_permission_now);
        } else {
            descView.setText(getString(R.string.evaluate_improve));
            confirmView.setBackgroundResource(R.drawable.selector_float_permission_now);
        }
    }

    public String getString(@StringRes int id) {
        return getContext().getResources().getString(id);
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void show() {
        // Defaulting here means a dialog with no operate set shows only while UtilsPreference's
        // first-show flag is true.
        if (evaluationOperate == null) {
            evaluationOperate = new DefaultEvaluationOperate();
        }
        if (evaluationOperate.isShouldEvaluation(getContext())) {
            isShow = true;
            // CallerAppCompatDialog.show may still skip display when the context is no longer
            // valid, yet the next line clears the first-show flag either way.
            super.show();
            UtilsPreference.updateFirstShowEvaluate(getContext());
        }
    }

    /**
     * Strategy that supplies the feedback email's body, recipients and subject, and decides
     * whether the dialog may appear; in DefaultEvaluationOperate, hasRatings controls whether the
     * rating line is added to the body.
     */
    public interface IEvaluationOperate {
        String getEmailContent(Context context, float rating, boolean hasRatings, String separate);

        String[] getMailTo(Context context);

        String getEmailSubject(Context context);

        /**
         * 是否需要弹出应用评分框
         *
         * @param context
         * @return
         */
        boolean isShouldEvaluation(Context context);
    }
}
