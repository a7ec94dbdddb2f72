/*
 * Fades a view in or out by changing only its alpha; its visibility is left as it is.
 */
package com.baidu.newbridge;

import android.view.View;

/**
 * 回到顶部等浮层按钮的显示/隐藏淡入淡出动画
 */
public class ViewAnimator {

    private static final long DURATION = 200;

    public static void animate(View view, AnimationDirection direction) {
        if (view == null) {
            return;
        }
        // Cancelling first lets a new call interrupt one still running. A show always restarts
        // from alpha 0, while a hide fades from whatever the alpha is now.
        view.animate().cancel();
        if (direction == AnimationDirection.SHOW) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(DURATION).start();
        } else {
            view.animate().alpha(0f).setDuration(DURATION).start();
        }
    }
}
