/*
 * Shows typewriter-style text and reports start and finish to one optional listener. setPrintText
 * sets the text, then checks the laid-out line count once, just before the next draw. In print
 * mode, text longer than maxLines calls onStart. Otherwise the listener gets onFinish, and in
 * non-print mode the text is first cut to its last maxLines lines.
 */
package com.baidu.newbridge.view.textview.typer;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.newbridge.OnTextPrintListener;

public class TypewriterTextView extends AppCompatTextView {

    private OnTextPrintListener onTextPrintListener;

    public TypewriterTextView(Context context) {
        super(context);
    }

    public TypewriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypewriterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startTypewriter() {
        if (onTextPrintListener != null) {
            onTextPrintListener.onStart();
        }
    }

    /**
     * True when nothing is left to scroll below. For example, range 500, offset 300 and extent 200
     * give 0, which counts as the bottom.
     */
    public boolean isAtBottom() {
        return computeVerticalScrollRange() - computeVerticalScrollOffset() -
                computeVerticalScrollExtent() <= 0;
    }

    public void setOnTextPrintListener(OnTextPrintListener onTextPrintListener) {
        this.onTextPrintListener = onTextPrintListener;
    }

    /**
     * 设置要打印的文字信息
     */
    public void setPrintText(SpannableStringBuilder text, boolean isPrint) {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Unregisters at once so the check runs only once per setPrintText call, not on
                // every frame.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = getLineCount();
                if (isPrint && lineCount > getMaxLines()) {
                    startTyping(TypewriterTextView.this);
                } else if (!isPrint) {
                    if (lineCount > getMaxLines()) {
                        // Keep only the last maxLines lines of the text
                        int startOffset = getLayout().getLineEnd(lineCount - getMaxLines() - 1);
                        // With 7 lines and maxLines 5, getLineEnd(1) is the end of line two, so
                        // lines three to seven remain.
                        CharSequence subSequence = text.subSequence(startOffset, text.length());
                        TypewriterTextView.super.setText(subSequence);
                    }
                    stopTypewriter();
                } else {
                    stopTypewriter();
                }
                // Returning false cancels this draw pass, so the next frame shows the trimmed
                // text.
                return false;
            }
        });
        // Set after the listener is registered, so the check sees this text's layout.
        setText(text);
    }

    static void startTyping(final TypewriterTextView typewriterTextView) {
        typewriterTextView.startTypewriter();
    }

    public void stopTypewriter() {
        if (onTextPrintListener != null) {
            onTextPrintListener.onFinish();
        }
    }
}
