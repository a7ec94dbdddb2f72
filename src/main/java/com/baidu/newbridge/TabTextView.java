/*
 * Builds one selectable tab in code: a frame holds a vertical column with the label and an
 * indicator line, and a small point sits over them in the frame's top-end corner. Every change of
 * selection or font size ends in applySelect, which sets the text's selected state, weight, size
 * and the line's visibility from the current fields, so style may be set before or after
 * selecting. showLineOnTop and setTabStyle both edit the line's layout params, and setTabStyle
 * reads lineOnTop to pick the margin that holds the gap.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.yuexia.R;

/**
 * SelectTabView中的一个tab：文字、选中时显示的指示线和右上角的红点
 */
public class TabTextView extends FrameLayout {

    private LinearLayout contentLayout;
    private TextView textView;
    private View lineView;
    private View pointView;
    private int selectedTextSize = 16;
    private int normalTextSize = 14;
    private boolean selected;
    /**
     * Set by showLineOnTop; tells setTabStyle to put the gap in bottomMargin instead of topMargin.
     */
    private boolean lineOnTop;

    public TabTextView(Context context, String name) {
        super(context);
        init(context, name);
    }

    private void init(Context context, String name) {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        textView = new TextView(context);
        textView.setText(name);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        // The color state list follows the text view's selected state, which applySelect sets.
        textView.setTextColor(getResources().getColorStateList(R.color.tab_text_color));
        contentLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        lineView = new View(context);
        lineView.setBackgroundResource(R.drawable.bg_tab_line);
        // INVISIBLE rather than GONE keeps the line's height reserved, so the label does not shift
        // when selection shows the line.
        lineView.setVisibility(INVISIBLE);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(dp(20), dp(3));
        lineParams.topMargin = dp(4);
        contentLayout.addView(lineView, lineParams);

        pointView = new View(context);
        pointView.setBackgroundResource(R.drawable.bg_tab_point);
        pointView.setVisibility(GONE);
        // Added to the frame after the column, so it draws over the label at the top-end corner.
        LayoutParams pointParams = new LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END);
        addView(pointView, pointParams);

        // Applies the unselected style once, so a new tab starts with the normal size and a hidden
        // line.
        applySelect();
    }

    /**
     * Converts dp to whole pixels by the screen density and drops any fraction; at density 3,
     * dp(20) gives 60.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentLayout.setPadding(left, top, right, bottom);
    }

    /**
     * 指示线放到文字上方
     */
    public void showLineOnTop() {
        lineOnTop = true;
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        // The gap below the label becomes the gap below a top line, so the spacing between them
        // stays the same.
        lineParams.bottomMargin = lineParams.topMargin;
        lineParams.topMargin = 0;
        contentLayout.removeView(lineView);
        contentLayout.addView(lineView, 0, lineParams);
    }

    public void setSelect(boolean select) {
        this.selected = select;
        applySelect();
    }

    public boolean isSelect() {
        return selected;
    }

    private void applySelect() {
        textView.setSelected(selected);
        textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : normalTextSize);
        lineView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public void setShowPoint(boolean show) {
        pointView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 红点状态：只有id与本tab的id相同时生效，type保留给红点样式，visible为View的可见性
     */
    public void setPoint(int type, int id, int visible) {
        // getId is this tab's view id, so a point change sent to every tab reaches only the
        // matching one.
        if (id != getId()) {
            return;
        }
        // visible goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
        pointView.setVisibility(visible);
    }

    /**
     * @param colorRes   文字颜色(可为选中态的颜色选择器)
     * @param lineRes    指示线的背景
     */
    public void setTextStyle(int colorRes, int lineRes) {
        // A zero resource leaves the current color or line background unchanged.
        if (colorRes != 0) {
            textView.setTextColor(getResources().getColorStateList(colorRes));
        }
        if (lineRes != 0) {
            lineView.setBackgroundResource(lineRes);
        }
    }

    /**
     * @param selectedSize 选中时字号(sp)
     * @param normalSize   未选中字号(sp)
     * @param lineWidth    指示线宽(dp)
     * @param linePadding  文字与指示线的间距(dp)
     */
    public void setTabStyle(int selectedSize, int normalSize, int lineWidth, int linePadding) {
        this.selectedTextSize = selectedSize;
        this.normalTextSize = normalSize;
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        lineParams.width = dp(lineWidth);
        if (lineOnTop) {
            lineParams.bottomMargin = dp(linePadding);
        } else {
            lineParams.topMargin = dp(linePadding);
        }
        lineView.setLayoutParams(lineParams);
        // Re-applies selection, so the new text sizes take effect at once on a tab already shown.
        applySelect();
    }
}
