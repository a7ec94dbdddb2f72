/*
 * Pull-to-refresh header for SmartRefreshLayout: an optional Lottie animation above the shared
 * titleText, centred together in contentLayout, with finishLayout stacked in the same place.
 * setLottieRes turns the animation on or off through hasLottie. onMoving scrubs the animation with
 * the pull, onStateChanged plays it while refreshing and switches between the content and finish
 * views, and onFinish stops it and writes the result text. Each new pull puts the content view
 * back.
 */
package com.baidu.crm.customui.layout.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.baidu.yuexia.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * 下拉刷新头：lottie动画加状态文字；刷新完成时如果加了完成视图，就显示完成视图
 */
public class CustomerRefreshHead extends AbstractClassicsAbstract implements RefreshHeader {

    private LinearLayout contentLayout;
    private LottieAnimationView lottieView;
    private FrameLayout finishLayout;
    /**
     * Tracks whether setLottieRes received a name; onMoving and onStateChanged check it, so an
     * unset animation is never scrubbed or played.
     */
    private boolean hasLottie;

    public CustomerRefreshHead(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        lottieView = new LottieAnimationView(context);
        // 动画资源加载失败时只是不显示动画
        lottieView.setFailureListener(result -> lottieView.setVisibility(GONE));
        // Loops until onFinish cancels it, so the animation runs for the whole refresh, however
        // long it takes.
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        // Hidden until setLottieRes supplies an animation.
        lottieView.setVisibility(GONE);
        contentLayout.addView(lottieView, new LinearLayout.LayoutParams(dp(36), dp(36)));
        contentLayout.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(CENTER_IN_PARENT);
        addView(contentLayout, contentParams);

        finishLayout = new FrameLayout(context);
        // Hidden until a refresh finishes with at least one finish view added.
        finishLayout.setVisibility(GONE);
        LayoutParams finishParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        finishParams.addRule(CENTER_IN_PARENT);
        addView(finishLayout, finishParams);
        titleText.setText(R.string.refresh_head_pull);
    }

    /**
     * 刷新完成时显示的视图
     */
    public void addFinishView(View view) {
        if (view == null) {
            return;
        }
        // A view still attached elsewhere would make addView throw, so it is detached first;
        // passing the same view twice moves it instead of failing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Views accumulate: each call adds another child, and all of them show together when a
        // refresh finishes.
        finishLayout.addView(view);
    }

    /**
     * 设置assets中的lottie动画，如 lottie/push-loading-grey.json
     */
    public void setLottieRes(String lottieRes) {
        // Null and an empty name both switch the animation off.
        hasLottie = !TextUtils.isEmpty(lottieRes);
        if (hasLottie) {
            lottieView.setAnimation(lottieRes);
            lottieView.setVisibility(VISIBLE);
        } else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // 下拉过程中动画跟随下拉进度
        if (isDragging && hasLottie && !lottieView.isAnimating()) {
            // percent goes past 1 when the pull exceeds the header height; min holds the progress
            // at the end, so 1.4 gives 1.
            lottieView.setProgress(Math.min(percent, 1f));
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                // A new pull undoes the finish view shown by the last refresh.
                finishLayout.setVisibility(GONE);
                contentLayout.setVisibility(VISIBLE);
                titleText.setText(R.string.refresh_head_pull);
                break;
            case ReleaseToRefresh:
                titleText.setText(R.string.refresh_head_release);
                break;
            case Refreshing:
                titleText.setText(R.string.refresh_head_refreshing);
                if (hasLottie) {
                    lottieView.playAnimation();
                }
                break;
            case RefreshFinish:
                // Without a finish view the content stays visible and only onFinish's text
                // changes.
                if (finishLayout.getChildCount() > 0) {
                    contentLayout.setVisibility(GONE);
                    finishLayout.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the loop started in the Refreshing state.
        lottieView.cancelAnimation();
        // The result text is written even when a finish view hides the content.
        titleText.setText(success ? R.string.refresh_head_finish : R.string.refresh_head_failed);
        return super.onFinish(refreshLayout, success);
    }
}
