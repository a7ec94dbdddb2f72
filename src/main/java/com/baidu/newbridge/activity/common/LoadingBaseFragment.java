/*
 * Builds the fragment's screen from the fragment_base_loading layout during initViews, which
 * BaseFragment calls after contentView is set. The subclass layout is inflated and inserted into
 * frame_content, then initExtraViews and onErrorRetry run, so the first load uses the retry path.
 * The show and hide methods toggle that inflated view against the loading view, and the title bar
 * click is forwarded to onTitleRightClick.
 */
package com.baidu.newbridge.activity.common;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.crm.customui.loading.PageLoadingView;
import com.baidu.newbridge.BaseCallback;
import com.baidu.newbridge.view.titlebar.OnTitleBarClickListener;
import com.baidu.newbridge.view.titlebar.YXTitleBar;
import com.baidu.yuexia.R;

/**
 * Fragment base with a title bar and loading overlay; the subclass layout from getExtraLayoutId is
 * placed inside frame_content.
 */
public abstract class LoadingBaseFragment extends BaseFragment implements BaseCallback {
    protected FrameLayout contentFrame;
    protected View extraView;
    protected PageLoadingView loadingView;
    protected YXTitleBar titleBar;

    @Override
    public void initIntent() {
    }

    @Override
    public void showLoading(String message) {
        // extraView is null when getExtraLayoutId returns 0, so these visibility calls are skipped
        // and only the loading view changes.
        if (this.extraView != null) {
            this.extraView.setVisibility(View.INVISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.showError(message);
        }
    }

    public abstract void initExtraViews();

    public abstract int getExtraLayoutId();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_loading;
    }

    @Override
    public void showContent() {
        if (this.extraView != null) {
            this.extraView.setVisibility(View.VISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void hideLoading() {
        if (this.extraView != null) {
            this.extraView.setVisibility(View.INVISIBLE);
        }
        if (this.loadingView != null) {
            this.loadingView.showLoading();
        }
    }

    public abstract void onErrorRetry();

    @Override
    protected void initViews() {
        // contentView comes from BaseFragment.onViewCreated; these IDs must exist in the inflated
        // layout or the casts and calls below fail.
        this.loadingView = (PageLoadingView) this.contentView.findViewById(R.id.loading_view);
        this.titleBar = (YXTitleBar) this.contentView.findViewById(R.id.base_fragment_titlebar);
        this.titleBar.setOnTitleBarClickListener(new OnTitleBarClickListener() {
            @Override
            public void onClickRightImg() {
                LoadingBaseFragment.this.onTitleRightClick();
            }
        });
        this.loadingView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingBaseFragment.this.onErrorRetry();
            }
        });
        this.contentFrame = (FrameLayout) this.contentView.findViewById(R.id.frame_content);
        if (getExtraLayoutId() != 0) {
            // Inflated without a parent, so the root's XML layout params are ignored and addView
            // gives it FrameLayout's default of match_parent in both directions.
            this.extraView = getLayoutInflater().inflate(getExtraLayoutId(), null);
            // Index 0 puts it beneath any views frame_content already holds.
            this.contentFrame.addView(this.extraView, 0);
        }
        initExtraViews();
        onErrorRetry();
    }

    @Override
    protected void initData() {
    }

    protected View findExtraView(int id) {
        // Needs getExtraLayoutId to be non-zero; otherwise extraView is null.
        return this.extraView.findViewById(id);
    }

    @Override
    public void initListener() {
    }

    /**
     * Falls back to 1 when loadingView is null, as before initViews has run.
     */
    protected int getLoadingState() {
        if (this.loadingView != null) {
            return this.loadingView.getLoadingState();
        }
        return 1;
    }

    protected void onTitleRightClick() {
    }

    public void setTitleBarBackground(int resID) {
        this.titleBar.setBackgroundResource(resID);
    }

    public void hideTitleBar() {
        // 8 is View.GONE, so the title bar takes no space; showTitleBar uses 0, View.VISIBLE.
        this.titleBar.setVisibility(8);
    }

    public void showTitleBar() {
        this.titleBar.setVisibility(0);
    }

    public void setTitleText(String title) {
        this.titleBar.setTitleText(title);
    }

    /**
     * Hands the view to the loading view and leaves extraView's visibility as it is.
     */
    public void setEmptyView(View customView) {
        if (this.loadingView != null) {
            this.loadingView.showCustomView(customView);
        }
    }

    public void showLoading() {
        showLoading(null);
    }
}
