/*
 * A drawn on/off switch: a rounded-rectangle track with a circular thumb whose horizontal offset
 * leftValue is 0 when off and rightMax when on. init reads sizes and colours from attributes and
 * builds the paints and the track rectangle once; onDraw only reads them. State changes through
 * setChecked, a tap handled by onClick, and a drag in onTouchEvent that snaps to an end on
 * release. The tap and release paths tell the listener, and isClick, cleared while dragging,
 * decides whether the click that follows a touch still toggles.
 */
package com.renrafen.announce.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrafen.announce.R;
import com.renrafen.announce.utils.CommonUtil;

public class CustomSwitch extends View implements View.OnClickListener {

    private RectF backgroundRectF;

    private Paint backgroundPaint, slidePaint, strokePaint;

    /**
     * Sizes are in px. startX is the x of the latest touch event, so each move shifts the thumb by
     * that step's change alone.
     */
    private float backgroundRadius, backgroundWidth, backgroundHeight, slideWidth, strokeWidth, startX;

    private OnSwitchChangeListener mSwitchListener;

    /**
     * These defaults apply when the view is created in code; init replaces them from attributes
     * whenever attrs is given.
     */
    private int offColor = getResources().getColor(R.color.switch_off_color);
    private int onColor = getResources().getColor(R.color.switch_on_color);
    private int slideColor = getResources().getColor(R.color.white);
    private int strokeColor = getResources().getColor(R.color.stroke_color);

    private int viewWidth, viewHeight, rightMax, leftValue;

    /**
     * defaultX is where the finger went down. isClick turns false once the finger has moved more
     * than 15 px from it.
     */
    private float defaultX;
    private boolean isClick = true;

    public CustomSwitch(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.mSwitchListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        strokeWidth = CommonUtil.dip2px(context, 5);
        backgroundWidth = CommonUtil.dip2px(context, 148);
        backgroundHeight = CommonUtil.dip2px(context, 56);
        backgroundRadius = CommonUtil.dip2px(context, 40);
        slideWidth = CommonUtil.dip2px(context, 80);

        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitch);
            offColor = array.getColor(R.styleable.CustomSwitch_offColor, getResources().getColor(R.color.switch_off_color));
            onColor = array.getColor(R.styleable.CustomSwitch_onColor, getResources().getColor(R.color.switch_on_color));
            slideColor = array.getColor(R.styleable.CustomSwitch_sliderColor, getResources().getColor(R.color.white));
            strokeColor = array.getColor(R.styleable.CustomSwitch_strokeColor, getResources().getColor(R.color.stroke_color));

            backgroundWidth = array.getDimension(R.styleable.CustomSwitch_backgroundWidth, CommonUtil.dip2px(context, 148));
            backgroundHeight = array.getDimension(R.styleable.CustomSwitch_backgroundHeight, CommonUtil.dip2px(context, 56));
            backgroundRadius = array.getDimension(R.styleable.CustomSwitch_backgroundRadius, CommonUtil.dip2px(context, 40));
            strokeWidth = array.getDimension(R.styleable.CustomSwitch_strokeWidth, CommonUtil.dip2px(context, 5));
            slideWidth = array.getDimension(R.styleable.CustomSwitch_sliderWidth, CommonUtil.dip2px(context, 80));

            array.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(offColor);

        slidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slidePaint.setColor(slideColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        // The view is 20 px larger than the track width and the thumb diameter. The default thumb
        // (80) is taller than the track (56), so the height follows the thumb, leaving a margin
        // for the stroke.
        viewWidth = (int) (backgroundWidth + 20);
        viewHeight = (int) (slideWidth + 20);

        // Centres the track in the view. For example, a 148 by 56 track with an 80 thumb gives a
        // 168 by 100 view and a rectangle with left 10, top 22, right 158 and bottom 78.
        backgroundRectF = new RectF(viewWidth / 2f - backgroundWidth / 2f, viewHeight / 2f - backgroundHeight / 2f, viewWidth / 2f - backgroundWidth / 2f + backgroundWidth, viewHeight / 2f - backgroundHeight / 2f + backgroundHeight);

        // Thumb travel, e.g. 148 dp - 80 dp = 68 dp. leftValue stays in 0..rightMax.
        rightMax = (int) (backgroundWidth - slideWidth);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This fixed size replaces whatever super.onMeasure chose, so layout width and height
        // settings have no effect.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill and then outline for the track, then the same for the thumb, so the thumb is drawn
        // on top.
        canvas.drawRoundRect(backgroundRectF, backgroundRadius, backgroundRadius, backgroundPaint);

        canvas.drawRoundRect(backgroundRectF, backgroundRadius, backgroundRadius, strokePaint);

        // The thumb centre runs from left + slideWidth/2 when off to that plus rightMax when on.
        // In the example above that is x 50 to 118, so the thumb's right edge meets the track's
        // right edge at 158.
        canvas.drawCircle(backgroundRectF.left + slideWidth / 2f + leftValue, viewHeight / 2f, slideWidth / 2f, slidePaint);

        canvas.drawCircle(backgroundRectF.left + slideWidth / 2f + leftValue, viewHeight / 2f, slideWidth / 2f, strokePaint);
    }

    /**
     * Sets the state and repaints without calling the listener.
     */
    public void setChecked(boolean isChecked) {
        leftValue = isChecked ? rightMax : 0;
        backgroundPaint.setColor(isChecked ? onColor : offColor);
        invalidate();
    }

    /**
     * Only the exact right end counts as checked, so any mid-drag position reads as off.
     */
    public boolean isChecked() {
        if (leftValue == rightMax) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap flips the state and tells the listener. After a drag isClick is false, so the
        // click is ignored and the state stays where the release snapped it.
        if (isClick) {
            if (leftValue == 0) {
                leftValue = rightMax;
                backgroundPaint.setColor(onColor);
                if (null != mSwitchListener) {
                    mSwitchListener.onSwitchChange(true);
                }
            } else {
                leftValue = 0;
                backgroundPaint.setColor(offColor);
                if (null != mSwitchListener) {
                    mSwitchListener.onSwitchChange(false);
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super keeps the View's own click handling, which is what calls onClick after a
        // tap.
        super.onTouchEvent(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Both start at the down position: startX then follows each move, while defaultX
                // stays put to measure total travel.
                startX = event.getX();
                defaultX = event.getX();
                isClick = true;
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float dX = x - startX;
                // Moves by the change since the last event. For example, leftValue 30 with startX
                // 100 and x 110 gives 40; the sum is cast to int.
                leftValue = (int) (leftValue + dX);
                // The background colour changes only when the thumb reaches an end; between the
                // ends it keeps its last colour.
                if (leftValue < 0) {
                    leftValue = 0;
                    backgroundPaint.setColor(offColor);
                } else if (leftValue > rightMax) {
                    leftValue = rightMax;
                    backgroundPaint.setColor(onColor);
                }

                invalidate();
                startX = event.getX();
                // a drag of more than 15px is no longer treated as a click
                if (Math.abs(x - defaultX) > 15) {
                    isClick = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end, e.g. with rightMax 200 a position above 100 turns on.
                // The listener is told on every release or cancel, even if the state is unchanged.
                if (leftValue > rightMax / 2) {
                    leftValue = rightMax;
                    backgroundPaint.setColor(onColor);
                    if (null != mSwitchListener) {
                        mSwitchListener.onSwitchChange(true);
                    }
                } else {
                    leftValue = 0;
                    backgroundPaint.setColor(offColor);
                    if (null != mSwitchListener) {
                        mSwitchListener.onSwitchChange(false);
                    }
                }
                invalidate();
                startX = event.getX();
                break;

            default:
                break;

        }

        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    public float getBackgroundRadius() {
        return backgroundRadius;
    }

    /**
     * These size setters only store the field. The paints, track rectangle, view size and rightMax
     * were built from the earlier values in init, and onDraw reads those.
     */
    public void setBackgroundRadius(float backgroundRadius) {
        this.backgroundRadius = backgroundRadius;
    }

    public float getBackgroundWidth() {
        return backgroundWidth;
    }

    public void setBackgroundWidth(float backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public float getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(float backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getSlideWidth() {
        return slideWidth;
    }

    public void setSlideWidth(float slideWidth) {
        this.slideWidth = slideWidth;
    }

    public int getOffColor() {
        return offColor;
    }

    /**
     * The colour setters also change only the field. backgroundPaint picks up a new on or off
     * colour at the next setChecked, tap or drag. The slide and stroke paints keep the colours set
     * in init.
     */
    public void setOffColor(int offColor) {
        this.offColor = offColor;
    }

    public int getOnColor() {
        return onColor;
    }

    public void setOnColor(int onColor) {
        this.onColor = onColor;
    }

    public int getSlideColor() {
        return slideColor;
    }

    public void setSlideColor(int slideColor) {
        this.slideColor = slideColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Receives the resulting state after a tap, and on every drag release or cancel.
     */
    public interface OnSwitchChangeListener {
        void onSwitchChange(boolean isChecked);
    }
}
