/*
 * Custom switch drawn entirely in onDraw from one float, progress, which runs from 0 (off) to 1
 * (on) and sets both the track colour and the thumb position. setChecked updates checked and has
 * animateThumb move progress toward the matching end. toggle does the same and then notifies the
 * checked change listener. Touches reach performClick only on an ACTION_UP inside the bounds, and
 * performClick toggles only while switchEnable is set.
 */
package com.baidu.crm.customui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A switch: a rounded track with a round thumb that slides to the right when checked. A tap
 * toggles it while the switch is enabled (setSwitchEnable); the touch click listener hears every
 * tap, enabled or not. The checked change listener hears the changes a tap makes; setChecked
 * changes the state without telling it.
 */
public class SwitchButton extends View {
    private static final int COLOR_ON = Color.parseColor("#FF4D6A");
    private static final int COLOR_OFF = Color.parseColor("#E5E6EB");

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    public interface OnTouchClickListener {
        void onTouchClick(SwitchButton button);
    }

    /**
     * Shared by the track and the thumb; onDraw sets its colour before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private boolean switchEnable = true;
    /**
     * Drawing state kept apart from checked: it lags behind during an animation and is set
     * straight to the target when the view is not attached.
     */
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnTouchClickListener onTouchClickListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, not even restarting the animation.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        animateThumb(checked ? 1f : 0f);
    }

    public void toggle() {
        // The listener is told after the state has changed, so isChecked inside the callback
        // already returns the new value.
        setChecked(!checked);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * This only blocks toggling by tap. setChecked still works, while setEnabled(false) on the
     * view makes touches be ignored altogether.
     */
    public void setSwitchEnable(boolean enable) {
        switchEnable = enable;
    }

    public boolean isSwitchEnable() {
        return switchEnable;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public void setOnTouchClickListener(OnTouchClickListener listener) {
        onTouchClickListener = listener;
    }

    @Override
    public boolean performClick() {
        // The touch click listener runs before any toggle, so it still sees the old checked state.
        super.performClick();
        if (onTouchClickListener != null) {
            onTouchClickListener.onTouchClick(this);
        }
        if (switchEnable) {
            toggle();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view disabled through setEnabled returns false, so it does not consume the gesture and
        // no listener hears it.
        if (!isEnabled()) {
            return false;
        }
        // Releasing outside the bounds cancels the tap: lifting at x = -5 or past getWidth() does
        // nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            performClick();
        }
        // Returning true for ACTION_DOWN is what makes the later ACTION_UP arrive here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44 x 26 dp when the parent leaves the size open; resolveSize keeps an exact size from
        // the parent and caps at an AT_MOST limit.
        int width = resolveSize(dp(44), widthMeasureSpec);
        int height = resolveSize(dp(26), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();
        track.set(0, 0, width, height);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, progress));
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        float padding = dp(2);
        // The thumb sits 2 dp inside the track, so a 26 dp high switch has a thumb 22 dp across.
        float radius = height / 2 - padding;
        float left = padding + radius;
        float right = width - padding - radius;
        paint.setColor(Color.WHITE);
        // The thumb centre moves linearly from left to right: progress 0.5 puts it midway.
        canvas.drawCircle(left + (right - left) * progress, height / 2, radius, paint);
    }

    private void animateThumb(float target) {
        // Cancelling first stops two animators writing progress at once; the new one starts from
        // wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        // Off-screen there is nothing to animate, so progress jumps to the target and the next
        // draw shows the end state.
        if (!isAttachedToWindow()) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel moves linearly: fraction 0 gives from, 1 gives to and 0.5 lands halfway,
        // truncated toward zero by the int cast.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
