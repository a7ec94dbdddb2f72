/*
 * Scrolls the view's text up by one line to swap in new text. setTextWithAnimation first shows the
 * old and new text as two lines, then animateText moves the top padding from 0 to minus one line
 * height over 500 ms. When the animation ends, only the new text is kept and the padding is reset.
 * If the line height is still 0, the animation is posted to run later.
 */
package com.baidu.crm.customui.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoAnimTextView extends AppCompatTextView {
    public AutoAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the line height again when the posted runnable runs, instead of using the 0 seen
     * earlier.
     */
    private void animateTextDeferred(final String text) {
        // 在 UI 线程中延迟执行动画
        animateText(AutoAnimTextView.this, getLineHeight(), text);
    }

    private void animateText(final TextView view, final int lineHeight, final String text) {
        // Cancels any scroll in progress so that two animations do not both change the padding.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
        }
        // For example, with lineHeight 40 and interpolatedTime 0.5 the top padding is -20, so the
        // old first line is pushed halfway out.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // 向上滚动
                view.setPadding(0, (int) (-1 * lineHeight * interpolatedTime), 0, 0);
            }
        };
        animation.setDuration(500); // 设置动画的持续时间，单位毫秒
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 重置Padding和设置文本为下一行
                view.setText(text);
                // The text has already been cut to one line, so resetting the padding puts the new
                // line at the top.
                view.setPadding(0, 0, 0, 0);
                view.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(animation);
        view.startAnimation(animation);
    }

    public void setTextWithAnimation(String text, boolean isAnimation) {
        // Empty text, or text equal to what is already shown, changes nothing.
        if (TextUtils.isEmpty(text) || text.equals(getText().toString())) {
            return;
        }
        CharSequence currentText = getText();
        // When nothing is shown there is no old line to scroll away, so the text is set directly.
        if (TextUtils.isEmpty(currentText) || currentText.equals(text)) {
            setText(text);
            return;
        }
        if (isAnimation) {
            // The old text sits on the first line and the new text on the second; the scroll
            // brings the second line into view.
            setText(getText().toString() + "\n" + text);
            int lineHeight = getLineHeight();
            if (lineHeight == 0) {
                post(() -> animateTextDeferred(text));
            } else {
                animateText(AutoAnimTextView.this, lineHeight, text);
            }
        } else {
            setText(text);
        }
    }

    public void setData(String text) {
        // Always takes the animated path.
        setTextWithAnimation(text, true);
    }
}
