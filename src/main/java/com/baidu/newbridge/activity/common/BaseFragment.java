/*
 * Base fragment that inflates the layout from getLayoutId, keeps the created view in contentView,
 * and once the activity exists runs the setup hooks in a fixed order. Android calls onViewCreated
 * before onActivityCreated, so contentView is already set when initViews and initData run. On
 * destroy it cancels network requests tagged with the page key.
 */
package com.baidu.newbridge.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.baidu.barouter.activity.BABaseFragment;
import com.baidu.crm.okhttp.OkHttpManager;
import com.baidu.newbridge.PageLifecycleCallback;

public abstract class BaseFragment extends BABaseFragment implements PageLifecycleCallback {
    protected View contentView;
    protected View rootView;
    private boolean isReady = false;
    protected Activity activity;

    private void clearContentView() {
        this.contentView = null;
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    /**
     * Returns the fragment itself, so the cancel tag in onDestroy is this object's toString;
     * requests must carry that exact string as their tag to be cancelled.
     */
    public Object getPageKey() {
        return this;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.activity = getActivity();
        this.rootView = getView();
        // Order matters to subclasses: the presenter and intent data exist before listeners and
        // views are set up, and data loading comes last.
        initPresenter();
        initIntent();
        initListener();
        initViews();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        clearContentView();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(getLayoutId(), viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearContentView();
        // Cancel pending requests tagged with this page
        OkHttpManager.Companion.getInstance().cancelByTag(getPageKey().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearContentView();
    }

    protected abstract void initData();

    protected abstract void initViews();

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        // The created view is kept; contentView is reset in onCreate, onDestroyView and
        // onDestroy.
        if (this.contentView == null) {
            this.contentView = view;
        }
        super.onViewCreated(view, bundle);
    }
}
