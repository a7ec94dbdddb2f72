/*
 * Shows a tooltip bubble with an arrow, anchored to a view inside a PopupWindow, optionally over a
 * full-screen hollow overlay that cuts a circle around the anchor. show() stores the anchor, text
 * and timing, and skips the tip if its preference key was already set, otherwise setting it. It
 * makes the anchor close the bubble on touch, then builds a new window through init() and places
 * it through showTipView(), either at once or after a delay on a main-looper Handler. The setters
 * are read by init() and showTipView(), so they must be called before show(). setPopOutEnable()
 * acts only once a window exists.
 */
package com.baidu.newbridge.view.pop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.KeyboardUtil;
import com.baidu.newbridge.PrefUtil;
import com.baidu.newbridge.ViewClickBinder;
import com.baidu.yuexia.R;

public class TipPopView {

    private PopupWindow popupWindow;
    private View view;
    private HollowView hollowView;
    private View tipLayout;
    private TextView textView;
    private ImageView arrowView;
    private ImageView tipArrowDown;
    private View locationView;
    private String tip;
    private boolean showAtBottom;
    private boolean showHollow;
    private int showTime;
    private boolean cancelOnClickOut = true;
    private Handler mHandler;
    private String key;
    private TipPopShowListener showListener;
    private Runnable runnable;

    private void dismiss() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void init(Context context) {
        // Any earlier window is closed before the field is replaced, so a second show() does not
        // leave the old bubble on screen.
        dismiss();
        popupWindow = new PopupWindow(context);
        view = LayoutInflater.from(context).inflate(R.layout.pop_tip_arrow_up_layout, null);
        hollowView = view.findViewById(R.id.hollowView);
        tipLayout = view.findViewById(R.id.tipLayout);
        tipArrowDown = view.findViewById(R.id.tipArrowDown);
        textView = view.findViewById(R.id.tipText);
        arrowView = view.findViewById(R.id.tipArrow);
        // Hollow mode uses an unclipped full-screen window. Tapping the hole forwards a click to
        // the anchor unless the listener's onClick returns true, and tapping the dark area only
        // closes the bubble.
        if (showHollow) {
            hollowView.setOnClickListener(v -> dismiss());
            hollowView.setOnHollowClick(new OnHollowTouchListener() {
                @Override
                public void onClickHollow() {
                    if (showListener == null || !showListener.onClick()) {
                        locationView.performClick();
                    }
                    dismiss();
                }

                @Override
                public void onTouchBlack() {
                    dismiss();
                }
            });
            popupWindow.setClippingEnabled(false);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(false);
            // An auto-closing hollow overlay takes no touches, so touches reach the screen beneath
            // while it is shown.
            if (showTime > 0) {
                popupWindow.setFocusable(false);
                popupWindow.setTouchable(false);
            }
        } else {
            hollowView.setVisibility(View.GONE);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // With cancelOnClickOut true, outside touches dismiss the bubble.
            popupWindow.setOutsideTouchable(cancelOnClickOut);
        }
        ViewClickBinder viewClickBinder = new ViewClickBinder();
        // The listener's return value is ignored here, unlike in the hollow click path.
        viewClickBinder.bindClick(textView, v -> {
            if (showListener != null) {
                showListener.onClick();
            }
        });
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(view);
    }

    private void showTipView() {
        try {
            textView.setText(tip);
            int paddingBottom = locationView.getPaddingBottom();
            int padding = DensityUtil2.dip2px(5.0F);
            int locationViewWidth = locationView.getMeasuredWidth();
            int tipWidth = KeyboardUtil.getViewWidth(tipLayout) / 2;

            int[] location = new int[2];
            locationView.getLocationOnScreen(location);

            // When the bubble is not forced below and the anchor's top is in the lower half of the
            // screen, the down arrow replaces the up arrow. The field keeps pointing at the down
            // arrow until init() looks the views up again.
            if (!showAtBottom) {
                if (location[1] > DensityUtil2.getScreenHeight(locationView.getContext()) / 2) {
                    arrowView.setVisibility(View.GONE);
                    arrowView = tipArrowDown;
                    arrowView.setVisibility(View.VISIBLE);
                }
            }

            int screenWidth = DensityUtil2.getScreenWidth(locationView.getContext());
            int right = screenWidth - locationView.getMeasuredWidth() / 2;
            int left = location[0] + locationView.getMeasuredWidth() / 2;
            int rightSize = right - location[0];

            int newLeft;
            int arrowMargin;
            int centerOfScreenX = location[0] + locationView.getMeasuredWidth() / 2;
            int centerOfScreenY = location[1] + locationView.getMeasuredHeight() / 2;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tipLayout.getLayoutParams();
            ConstraintLayout.LayoutParams arrowLayoutParams = (ConstraintLayout.LayoutParams) arrowView.getLayoutParams();
            // tipWidth is half the bubble width. Example: screen 1080, anchor x 1000, width 60,
            // tipWidth 150, arrow 20, padding 0. rightSize is 1050 - 1000 = 50, which is below
            // 150, so newLeft is 780 and arrowMargin is 300 - 50 - 10 = 240.
            if (rightSize < tipWidth) {
                newLeft = screenWidth - tipWidth * 2;
                arrowMargin = tipWidth * 2 - rightSize - arrowLayoutParams.width / 2 - tipLayout.getPaddingLeft();
            } else {
                // Example: anchor x 20, width 60. left is 50, which is below 150, so the bubble
                // starts at 0 and the arrow margin is 50 - 10 = 40. Otherwise the bubble is
                // centred on left, and the arrow margin is 150 - 10 = 140.
                if (left < tipWidth) {
                    newLeft = 0;
                    arrowMargin = location[0] + locationView.getMeasuredWidth() / 2 - arrowLayoutParams.width / 2 - tipLayout.getPaddingLeft();
                } else {
                    newLeft = left - tipWidth;
                    arrowMargin = tipWidth - arrowLayoutParams.width / 2 - tipLayout.getPaddingLeft();
                }
            }
            arrowLayoutParams.leftMargin = arrowMargin;

            // Margins only position the bubble in hollow mode, because there the window fills the
            // screen from the top and the layout uses screen coordinates.
            if (showHollow) {
                mlp.leftMargin = newLeft;
                // The arrow sits 3dp below the anchor's bottom edge, less its bottom padding.
                arrowLayoutParams.topMargin = location[1] + locationView.getMeasuredHeight() - locationView.getPaddingBottom() + DensityUtil2.dip2px(3.0F);
                // The circle is centred on the anchor. Its radius is half the anchor's width,
                // minus its top and bottom padding, plus 20dp.
                hollowView.setCircle(centerOfScreenX, centerOfScreenY, locationViewWidth / 2 - locationView.getPaddingTop() - locationView.getPaddingBottom() + DensityUtil2.dip2px(20.0F));
                tipLayout.requestLayout();
                arrowView.requestLayout();
                popupWindow.showAtLocation(locationView, Gravity.TOP, 0, 0);
            } else {
                arrowView.requestLayout();
                tipLayout.requestLayout();
                // For the down arrow, the y offset of -(anchor height + bubble height) lifts the
                // bubble above the anchor instead of below it.
                if (arrowView == tipArrowDown) {
                    int height = locationView.getMeasuredHeight() + KeyboardUtil.getViewHeight(tipLayout);
                    popupWindow.showAsDropDown(locationView, locationViewWidth / 2 - tipWidth, -1 * height, Gravity.CENTER);
                } else {
                    // The bubble is pulled up by the anchor's bottom padding less 5dp. Example:
                    // padding 20px and 5dp = 15px give an offset of -5.
                    popupWindow.showAsDropDown(locationView, locationViewWidth / 2 - tipWidth, -1 * (paddingBottom - padding), Gravity.CENTER);
                }
            }

            if (showListener != null) {
                showListener.onShow();
            }

            // Auto-close reads the popupWindow field when the runnable runs, not when it is
            // posted.
            if (showTime > 0) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                mHandler.postDelayed(() -> popupWindow.dismiss(), showTime);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 气泡是否显示中
     */
    public boolean isPopShow() {
        // Before the first show() no window exists, so this reports false.
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    /**
     * 点击屏幕关闭气泡
     */
    public void setCancelOnClickOut(boolean cancelOnClickOut) {
        this.cancelOnClickOut = cancelOnClickOut;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 修改气泡失焦状态
     */
    public void setPopOutEnable(boolean enable) {
        // The given state applies at once. After 500ms outside touches are enabled again. A
        // repeated call cancels the pending runnable and restarts the delay, and the runnable
        // clears itself after running so the next call creates a new one.
        if (popupWindow == null) {
            return;
        }
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    popupWindow.setOutsideTouchable(true);
                    runnable = null;
                }
            };
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 500);
        popupWindow.setOutsideTouchable(enable);
    }

    public void setShowAtBottom(boolean showAtBottom) {
        this.showAtBottom = showAtBottom;
    }

    public void setShowHollow(boolean showHollow) {
        this.showHollow = showHollow;
    }

    public void setShowListener(TipPopShowListener showListener) {
        this.showListener = showListener;
    }

    public void show(View locationView, String tip) {
        show(locationView, tip, 0, 0);
    }

    /**
     * @param showTime     自动消失
     * @param delayTime    延迟显示
     */
    public void show(View locationView, String tip, int showTime, int delayTime) {
        this.locationView = locationView;
        this.tip = tip;
        this.showTime = showTime;
        // The remembered anchor, text and showTime are stored even when the key makes this call
        // return early.
        if (!TextUtils.isEmpty(key)) {
            boolean isShow = PrefUtil.getBoolean(key, false);
            if (isShow) {
                return;
            }
        }
        // The flag is written before the bubble appears, so a tip that is delayed and never shown
        // still counts as shown.
        if (!TextUtils.isEmpty(key)) {
            PrefUtil.putBoolean(key, true);
        }
        // Returning false leaves the anchor's own touch handling intact. Setting this listener
        // replaces any touch listener the anchor already had.
        locationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });

        init(locationView.getContext());
        // delayTime is in milliseconds, and zero or less shows the bubble at once.
        if (delayTime > 0) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.postDelayed(() -> showTipView(), delayTime);
        } else {
            showTipView();
        }
    }

}
