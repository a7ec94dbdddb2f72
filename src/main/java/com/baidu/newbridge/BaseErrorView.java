/*
 * Base for the error state of a paging layout; a subclass builds the view in init and wires
 * retries through setOnErrorClickListener.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 分页布局中的错误视图
 */
public abstract class BaseErrorView {

    public abstract void init(Context context, Map<String, Object> params);

    public abstract View getView();

    public abstract void setOnErrorClickListener(View.OnClickListener listener);

    /**
     * @param mode "view" 时显示参数中的自定义视图，否则显示错误信息
     */
    public abstract void show(int type, String mode, Map<String, Object> params);

    public void hide() {
        // GONE removes the view from the layout until it is shown again.
        getView().setVisibility(View.GONE);
    }
}
