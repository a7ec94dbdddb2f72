/*
 * Abstract SmartRefreshLayout component that holds the title TextView shared by the refresh header
 * and footer. The constructor sets the minimum height and the text style but does not add the
 * TextView, leaving its placement to each subclass. onFinish returns finishDuration, the delay the
 * refresh layout waits before collapsing the component.
 */
package com.baidu.crm.customui.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.yuexia.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 经典样式刷新头/尾的基类：一行状态文字，刷新结束后停留finishDuration毫秒再收起
 */
public abstract class AbstractClassicsAbstract extends SimpleComponent {

    protected TextView titleText;
    protected int finishDuration = 500;

    protected AbstractClassicsAbstract(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At least 60 dp tall, so the component has room even with a single line of text.
        setMinimumHeight(dp(60));
        titleText = new TextView(context);
        titleText.setTextSize(12);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(getResources().getColor(R.color.refresh_title_text));
    }

    protected int dp(float value) {
        // The cast truncates: 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 刷新完成后的停留时间(毫秒)
     */
    public void setFinishDuration(int finishDuration) {
        this.finishDuration = finishDuration;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The same delay applies whether the refresh succeeded or failed; subclasses set their
        // result text first and then return this.
        return finishDuration;
    }
}
