/*
 * Load-more footer for SmartRefreshLayout that shows its progress in the shared titleText.
 * setNoMoreData, onStateChanged and onFinish all write that text, and the noMoreData flag decides
 * which one wins: while it is set, only setNoMoreData changes the text.
 */
package com.baidu.crm.customui.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.yuexia.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * 上拉加载尾：一行状态文字，没有更多数据时固定显示"没有更多了"
 */
public class CustomerRefreshFooter extends AbstractClassicsAbstract implements RefreshFooter {

    /**
     * Once true, the state and finish callbacks leave the nothing-more text in place until
     * setNoMoreData(false) is called.
     */
    private boolean noMoreData;

    public CustomerRefreshFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // SimpleComponent is a RelativeLayout, so this rule centres the text in the footer.
        params.addRule(CENTER_IN_PARENT);
        addView(titleText, params);
        titleText.setText(R.string.refresh_foot_pull);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        titleText.setText(noMoreData ? R.string.refresh_foot_nothing : R.string.refresh_foot_pull);
        // Returning true tells the refresh layout that the footer has handled the no-more-data
        // state itself.
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        }
        // LoadReleased and Loading both show the loading text; any other state keeps the text
        // already shown.
        switch (newState) {
            case None:
            case PullUpToLoad:
                titleText.setText(R.string.refresh_foot_pull);
                break;
            case ReleaseToLoad:
                titleText.setText(R.string.refresh_foot_release);
                break;
            case Loading:
            case LoadReleased:
                titleText.setText(R.string.refresh_foot_loading);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (!noMoreData) {
            // The finished or failed text stays for finishDuration before the footer collapses.
            titleText.setText(success ? R.string.refresh_foot_finish : R.string.refresh_foot_failed);
        }
        return super.onFinish(refreshLayout, success);
    }
}
