/*
 * Base for the empty state of a paging layout: init it once, place getView, then call show with a
 * type, mode and parameters, whose meaning is left to subclasses.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 分页布局中的空页面视图
 */
public abstract class BaseEmptyView {

    public abstract void init(Context context, Map<String, Object> params);

    public abstract View getView();

    /**
     * 空页面图片：图片资源、宽、高(px)
     */
    public abstract void setExtraParams(int imageRes, int width, int height);

    public abstract void setCustomView(View view);

    public abstract void setOnButtonClickListener(View.OnClickListener listener);

    public abstract void show(int type, String mode, Map<String, Object> params);

    public void hide() {
        // Hides with GONE so the view takes no space.
        getView().setVisibility(View.GONE);
    }
}
