/*
 * Abstract view that a paged layout initialises with its parameters, then shows by type and hides
 * again; hide only sets getView's view to GONE.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 分页布局中的加载视图，PageLoadingView按需创建并切换显示
 */
public abstract class BaseLoadingView {

    /**
     * @param params 分页布局的附加参数，如 loading_type
     */
    public abstract void init(Context context, Map<String, Object> params);

    public abstract View getView();

    /**
     * 自定义loading：view不为空时替换默认内容，否则imageRes不为0时替换loading图
     */
    public abstract void setLoadingView(View view, int imageRes);

    public abstract void show(int type, Map<String, Object> params);

    /**
     * getView must return a non-null view by the time hide is called, or this throws.
     */
    public void hide() {
        getView().setVisibility(View.GONE);
    }
}
