/*
 * A text view that copies text to the clipboard when it is long pressed. The text comes from
 * copyView when one is set, and otherwise from copyText. setText overwrites copyText whenever it
 * is given non-null text.
 */
package com.baidu.crm.customui.textview.copy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.newbridge.AppContext;
import com.baidu.newbridge.ClipboardUtils;
import com.baidu.newbridge.CopyTextProvider;
import com.baidu.newbridge.ToastUtil;

/**
 * 可以长按复制的TextView
 */
public class CopyTextView extends AppCompatTextView implements CopyTextProvider {

    /**
     * 复制文本
     */
    private String copyText;

    /**
     * 拷贝控件
     */
    private CopyTextProvider copyView;

    /**
     * 是否开启拷贝模式
     */
    private boolean openCopy = true;

    public CopyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupLongClickCopy();
    }

    public CopyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLongClickCopy();
    }

    /**
     * 注册长按拷贝
     */
    private void setupLongClickCopy() {
        // 注册长按
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                if (!openCopy) {
                    return false;
                }
                String dateString;
                // A provider set through setCopyView takes priority over this view's own text.
                if (copyView != null) {
                    dateString = copyView.getCopyText();
                } else {
                    dateString = getCopyText();
                }
                // Null or empty text copies nothing, but the press is still consumed. The copied
                // text is trimmed first.
                if (!TextUtils.isEmpty(dateString)) {
                    // 复制到剪切板
                    ClipboardUtils.copy(AppContext.get(), dateString.trim());
                    ToastUtil.show("复制成功");
                }
                return true;
            }
        });
    }

    @Override
    public String getCopyText() {
        return copyText;
    }

    public void setCopyText(String copyText) {
        // The next setText with non-null text replaces this value, so to copy something other than
        // the shown text, call this after setText.
        this.copyText = copyText;
    }

    public void setCopyView(CopyTextProvider copyView) {
        // Passing null goes back to copying this view's own text.
        this.copyView = copyView;
    }

    public void setOpenCopy(boolean openCopy) {
        this.openCopy = openCopy;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null text leaves the earlier copy text unchanged.
        if (text != null) {
            setCopyText(text.toString());
        }
    }
}
