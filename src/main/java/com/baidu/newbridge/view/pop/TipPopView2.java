/*
 * Shows a tooltip bubble just above an anchor view at absolute screen coordinates, and closes it
 * when a separate root view moves, disappears or fades. show() applies the same one-time
 * preference key check, closes any earlier bubble, makes the anchor close the bubble on touch and
 * registers a pre-draw listener on the anchor's view tree. It then builds the window through
 * init() and shows it through showTipView(). Each frame the pre-draw listener checks the root
 * view's visible rectangle against the top edge saved in field y. Both dismiss() and the window's
 * dismiss listener unregister that pre-draw listener.
 */
package com.baidu.newbridge.view.pop;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.KeyboardUtil;
import com.baidu.newbridge.PrefUtil;
import com.baidu.yuexia.R;

import java.util.concurrent.locks.ReentrantLock;

public class TipPopView2 {

    private static final ReentrantLock LOCK = new ReentrantLock();

    private PopupWindow popupWindow;
    private View view;
    private HollowView hollowView;
    private View tipLayout;
    private TextView textView;
    private ImageView arrowView;
    private View locationView;
    private String tip;
    private boolean showHollow;
    private int showTime;
    private Handler mHandler;
    private String key;
    private TipPopShowListener showListener;
    private View rootView;

    private void dismiss() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        if (popupWindow != null) {
            try {
                // The pre-draw listener is unregistered before the window closes, so it stops
                // running for a bubble that is gone.
                locationView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void init(Context context) {
        popupWindow = new PopupWindow(context);
        // This covers closes that bypass dismiss(), such as outside touches or the auto-close
        // runnable.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                locationView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        });
        view = LayoutInflater.from(context).inflate(R.layout.pop_tip_arrow_up_layout2, null);
        hollowView = view.findViewById(R.id.hollowView);
        tipLayout = view.findViewById(R.id.tipLayout);
        textView = view.findViewById(R.id.tipText);
        arrowView = view.findViewById(R.id.tipArrow);
        if (showHollow) {
            hollowView.setOnClickListener(v -> dismiss());
            hollowView.setOnHollowClick(new OnHollowTouchListener() {
                @Override
                public void onClickHollow() {
                    locationView.performClick();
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
            if (showTime > 0) {
                popupWindow.setFocusable(false);
                popupWindow.setTouchable(false);
            }
        } else {
            hollowView.setVisibility(View.GONE);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setBackgroundDrawable(null);
        // This runs after both branches, so the window is never focusable whatever showTime is.
        popupWindow.setFocusable(false);
        popupWindow.setContentView(view);
    }

    private void showTipView() {
        try {
            textView.setText(tip);
            locationView.getPaddingBottom();
            DensityUtil2.dip2px(5.0F);
            locationView.getMeasuredWidth();
            KeyboardUtil.getViewWidth(tipLayout);

            int[] location = new int[2];
            locationView.getLocationOnScreen(location);

            DensityUtil2.getScreenWidth(locationView.getContext());
            int locationX = location[0];
            // The bubble's bottom sits 5dp above the anchor's top. Example: anchor top 800, bubble
            // height 120, 5dp = 15px gives y = 665.
            int locationY = location[1] - tipLayout.getMeasuredHeight() - DensityUtil2.dip2px(5.0F);
            // A window that is already showing is closed instead of shown, and onShow still fires
            // afterwards.
            if (popupWindow.isShowing()) {
                dismiss();
            } else {
                popupWindow.showAtLocation(locationView, Gravity.NO_GRAVITY, locationX, locationY);
            }
            if (showListener != null) {
                showListener.onShow();
            }
            if (showTime > 0) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                mHandler.postDelayed(() -> popupWindow.dismiss(), showTime);
            }
        } catch (Exception e) {
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowHollow(boolean showHollow) {
        this.showHollow = showHollow;
    }

    public void setShowListener(TipPopShowListener showListener) {
        this.showListener = showListener;
    }

    public void show(View rootView, View locationView, String tip) {
        show(rootView, locationView, tip, 0, 0);
    }

    /**
     * @param showTime  自动消失
     */
    public void show(View rootView, View locationView, String tip,
                     int showTime, int delayTime) {
        this.rootView = rootView;
        this.locationView = locationView;
        this.tip = tip;
        this.showTime = showTime;
        if (!TextUtils.isEmpty(key)) {
            boolean isShow = PrefUtil.getBoolean(key, false);
            if (isShow) {
                return;
            }
        }
        if (!TextUtils.isEmpty(key)) {
            PrefUtil.putBoolean(key, true);
        }
        // The earlier bubble is closed before init() replaces popupWindow.
        dismiss();
        locationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });

        // The listener is added before the window exists. Its checks use rootView, which was
        // stored above.
        locationView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        init(locationView.getContext());
        showTipView();
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Rect rect = new Rect();
            // The bubble closes when the root view has no visible area, has zero width or height,
            // or has alpha of 0.3 or less. Returning true lets the frame draw as normal.
            if (!rootView.getGlobalVisibleRect(rect) || rect.width() <= 0 || rect.height() <= 0 || rootView.getAlpha() <= 0.3f) {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                dismiss();
                return true;
            } else if (y != 0 && y != rect.top) {
                // rootView位置变化时关闭气泡
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                dismiss();
            }
            // A y of 0 means no top has been recorded yet, so the first frame only stores it.
            // Example: the first frame records 300, and a later top of 280 closes the bubble.
            y = rect.top;
            return true;
        }
    };

    /**
     * This holds the root view's visible top from the previous frame, starting at 0. A real top of
     * 0 is treated the same as no value recorded.
     */
    int y = 0;

}
