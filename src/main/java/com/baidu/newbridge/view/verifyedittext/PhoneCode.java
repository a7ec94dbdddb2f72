/*
 * Shows a numeric code as a row of boxes while one EditText, stretched over them with transparent
 * text and no cursor, takes the input. Every text change goes through the watcher, which repaints
 * the boxes and tells the listener whether all are filled; dealWrong marks every box until the
 * next change.
 */
package com.baidu.newbridge.view.verifyedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.yuexia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字格子输入框：一个透明的EditText接收输入，每个格子显示一位；位数由属性 pcCodeCount 指定，默认6位
 */
public class PhoneCode extends FrameLayout implements IPhoneCode {

    private static final int DEFAULT_COUNT = 6;

    private final List<TextView> codeViews = new ArrayList<>();
    private LinearLayout codeLayout;
    private EditText editText;
    private int codeCount = DEFAULT_COUNT;
    /**
     * While true, showCode paints every box with the wrong background.
     */
    private boolean wrong;
    private OnVCodeInputListener listener;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 重新输入后去掉错误状态
            wrong = false;
            // Boxes repaint before the listener runs, so they already match the text it receives.
            showCode(s.toString());
            if (listener == null) {
                return;
            }
            // The length filter caps the text at codeCount, so equal means every box is filled.
            if (s.length() == codeCount) {
                listener.vCodeComplete(s.toString());
            } else {
                listener.vCodeIncomplete(s.toString());
            }
        }
    };

    public PhoneCode(Context context) {
        this(context, null);
    }

    public PhoneCode(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhoneCode);
            // A pcCodeCount of 0 or less becomes 1, so there is always at least one box.
            codeCount = Math.max(1, array.getInt(R.styleable.PhoneCode_pcCodeCount, DEFAULT_COUNT));
            array.recycle();
        }
        init(context);
    }

    private void init(Context context) {
        codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeLayout.setGravity(Gravity.CENTER);
        addView(codeLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int size = dp(48);
        for (int i = 0; i < codeCount; i++) {
            TextView codeView = new TextView(context);
            codeView.setGravity(Gravity.CENTER);
            codeView.setTextSize(22);
            codeView.setTextColor(getResources().getColor(R.color.phone_code_text));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = dp(10);
            }
            codeLayout.addView(codeView, params);
            codeViews.add(codeView);
        }
        editText = new EditText(context);
        editText.setBackground(null);
        // Transparent text and a hidden cursor leave only the boxes visible.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeCount)});
        editText.addTextChangedListener(textWatcher);
        // FrameLayout draws later children above earlier ones, so the EditText lies over the boxes
        // and receives taps on them.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Paints the empty state, first box focused, without calling the listener.
        showCode("");
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates; for example 48 dp at density 2.75 gives 132.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void showCode(String code) {
        for (int i = 0; i < codeViews.size(); i++) {
            TextView codeView = codeViews.get(i);
            codeView.setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // The focus box is the next one to fill; when all are full the last keeps focus. With
            // six boxes, "123" focuses box 3 and "123456" box 5.
            int bg;
            if (wrong) {
                bg = R.drawable.bg_phone_code_wrong;
            } else if (i == code.length() || (i == codeViews.size() - 1 && code.length() == codeCount)) {
                bg = R.drawable.bg_phone_code_focus;
            } else {
                bg = R.drawable.bg_phone_code_normal;
            }
            codeView.setBackgroundResource(bg);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getPhoneCode() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // Setting text runs the watcher, so the boxes and listener update; the cursor then moves
        // to the end so the next digit appends.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void setOnVCodeCompleteListener(OnVCodeInputListener listener) {
        this.listener = listener;
    }

    /**
     * 输入错误：所有格子标红，重新输入后恢复
     */
    public void dealWrong() {
        wrong = true;
        // The text stays as it was; only the boxes turn to the wrong state.
        showCode(getPhoneCode());
    }

    /**
     * 格子之间的间距(px)
     */
    public void setViewLeftMargin(int margin) {
        // Starts at box 1, as in init, so the first box never gets a left margin.
        for (int i = 1; i < codeViews.size(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeViews.get(i).getLayoutParams();
            params.leftMargin = margin;
            codeViews.get(i).setLayoutParams(params);
        }
    }

    public void clearInputContent() {
        // Goes through setText, so the listener receives an incomplete empty code.
        setText("");
    }

    /**
     * 页面销毁时调用：不再回调并收起键盘
     */
    public void onDestroy() {
        // After this, later text changes neither repaint the boxes nor reach the caller.
        listener = null;
        editText.removeTextChangedListener(textWatcher);
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
