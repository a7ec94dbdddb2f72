/*
 * Tracks the soft keyboard per Activity. Each Activity gets one KeyboardWatcher, created on first
 * use by any bind, listener or measuring call, which listens to every global layout of its decor
 * view. On each layout the watcher compares the visible window frame with the root view, decides
 * shown or hidden and a height, and on a change writes the shared static fields and
 * keyboardShowing, then updates its views and listeners. An application lifecycle callback,
 * registered once per Application, removes and releases a watcher when its Activity is destroyed.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.baidu.yuexia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 软键盘状态的全局管理：监听各页面窗口可见区域的变化，得出键盘是否弹出及其高度，
 * 记在共享状态里（keyboardHeight 等），并通知各页面注册的监听。页面销毁时自动解除。
 */
public class BgmPlayerManager {
    public static final int DEFAULT_TYPE = 0;

    /**
     * 当前键盘高度（像素），键盘收起时为 0
     */
    public static int keyboardHeight;
    /**
     * 同 keyboardHeight
     */
    public static int keyBoardHeight;

    private static final BgmPlayerManager INSTANCE = new BgmPlayerManager();

    /**
     * Entries leave this map only in onActivityDestroyed, so a watcher lives as long as its
     * Activity.
     */
    private final Map<Activity, KeyboardWatcher> watchers = new HashMap<>();
    /**
     * The Application whose lifecycle callback is already registered, so watchLifecycle registers
     * only once for it.
     */
    private Application lifecycleOwner;
    /**
     * Shared across all Activities: it holds the state of whichever watcher reported a change
     * last.
     */
    private boolean keyboardShowing;

    /**
     * 键盘状态监听（lambda 形式）
     */
    public interface OnKeyBoardStateListener {
        void onStateChanged(boolean show, boolean heightChanged);
    }

    private BgmPlayerManager() {
    }

    public static BgmPlayerManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        bind(activity);
    }

    public void bindActivity(Activity activity) {
        bind(activity);
    }

    public void register(Activity activity) {
        bind(activity);
    }

    /**
     * 开始监听该页面的键盘状态，重复调用只监听一次
     */
    public void bind(Activity activity) {
        // Does nothing for a null or finishing Activity, since watcherOf returns null for both.
        watcherOf(activity);
    }

    /**
     * 页面回到前台时重新量一次键盘状态
     */
    public void resumePlay(Activity activity) {
        // Creates the watcher if the Activity has none yet, then measures at once instead of
        // waiting for the next layout pass.
        KeyboardWatcher watcher = watcherOf(activity);
        if (watcher != null) {
            watcher.check();
        }
    }

    public void register(Context context, View view) {
        bindView(context, view);
    }

    /**
     * 绑定 view：键盘弹出时 view 上 tag_input 指向的输入框获得焦点，键盘收起时 view 内的焦点被清除
     */
    public void bindView(Context context, View view) {
        // findActivity unwraps the context; when it finds no Activity, or the Activity is
        // finishing, the view is not kept.
        KeyboardWatcher watcher = watcherOf(findActivity(context));
        if (watcher != null && view != null) {
            // The same view added twice is kept twice and so gets its focus changed twice per
            // shown/hidden change.
            watcher.views.add(view);
        }
    }

    public void addKeyBoardListener(Context context, KeyBoardListener listener) {
        KeyboardWatcher watcher = watcherOf(findActivity(context));
        if (watcher != null && listener != null) {
            watcher.listeners.add(listener);
        }
    }

    /**
     * Adapts the functional listener to a KeyBoardListener; only the shown/hidden callback is
     * forwarded to it, not the height callback.
     */
    public void addListener(Activity activity, final OnKeyBoardStateListener listener) {
        if (listener == null) {
            return;
        }
        addKeyBoardListener(activity, new KeyBoardListener() {
            @Override
            public void onKeyBoardStatusListener(boolean show, boolean heightChanged) {
                listener.onStateChanged(show, heightChanged);
            }
        });
    }

    /**
     * 输入内容等变化后立即重新量一次键盘状态，有变化时通知监听
     */
    public void updateState(Context context, int type, boolean force, boolean notify) {
        // Measures now and notifies only when status or height differ from the watcher's last
        // report.
        KeyboardWatcher watcher = watcherOf(findActivity(context));
        if (watcher != null) {
            watcher.check();
        }
    }

    /**
     * 键盘是否弹出
     */
    public boolean isKeyBoardShow() {
        return keyboardShowing;
    }

    public boolean isKeyBoardShowing() {
        return keyboardShowing;
    }

    /**
     * 同 isKeyBoardShow
     */
    public boolean isPlaying() {
        return keyboardShowing;
    }

    /**
     * 同 isKeyBoardShow
     */
    public boolean isEnabled() {
        return keyboardShowing;
    }

    private KeyboardWatcher watcherOf(Activity activity) {
        // Every caller checks for this null, so calls made for a closing Activity are dropped.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        KeyboardWatcher watcher = watchers.get(activity);
        if (watcher == null) {
            // Registers the destroy hook before the first watcher of this Application exists, so
            // every watcher made later gets removed on destroy.
            watchLifecycle(activity.getApplication());
            watcher = new KeyboardWatcher(activity);
            watchers.put(activity, watcher);
        }
        return watcher;
    }

    private void watchLifecycle(Application application) {
        if (application == null || lifecycleOwner == application) {
            return;
        }
        lifecycleOwner = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing and releasing detaches the layout listener and drops the page's
                // listeners and views, so nothing of the destroyed page is called back.
                KeyboardWatcher watcher = watchers.remove(activity);
                if (watcher != null) {
                    watcher.release();
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Walks getBaseContext until an Activity turns up, e.g. a ContextThemeWrapper around an
        // Activity yields that Activity; an Application context ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void onStateChanged(KeyboardWatcher watcher, boolean show, int height, boolean heightChanged,
                                boolean statusChanged) {
        // The static fields always reflect the watcher that changed last, even when another
        // Activity's keyboard state differs.
        keyboardShowing = show;
        keyboardHeight = height;
        keyBoardHeight = height;
        // Focus is moved only when shown/hidden flips, not when only the height changes.
        if (statusChanged) {
            // Iterates a copy so a focus change that adds views or listeners cannot break the
            // loop.
            for (View view : new ArrayList<>(watcher.views)) {
                // Only a View stored under tag_input is focused or cleared; any other tag value is
                // ignored.
                Object input = view.getTag(R.id.tag_input);
                if (show) {
                    if (input instanceof View) {
                        ((View) input).requestFocus();
                    }
                } else {
                    view.clearFocus();
                    if (input instanceof View) {
                        ((View) input).clearFocus();
                    }
                }
            }
        }
        // Every listener hears the height on every change, but the status callback only on a flip,
        // e.g. a shown keyboard growing from 600 to 700 px calls only onKeyBoardHeightChange(700,
        // true).
        for (KeyBoardListener listener : new ArrayList<>(watcher.listeners)) {
            if (statusChanged) {
                listener.onKeyBoardStatusListener(show, heightChanged);
            }
            listener.onKeyBoardHeightChange(height, show);
        }
    }

    /**
     * 一个页面的键盘监听：窗口可见区域底部与根 view 底部的差超过屏幕高度的 15% 视为键盘弹出，
     * 键盘收起时的差（导航栏等）作为基线从键盘高度中扣除。
     */
    private final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View decorView;
        private final List<KeyBoardListener> listeners = new ArrayList<>();
        private final List<View> views = new ArrayList<>();
        private final Rect frame = new Rect();
        /**
         * The covered height last measured while hidden, such as a navigation bar, subtracted from
         * later shown measurements.
         */
        private int baseline;
        /**
         * Last reported state; check notifies only when a new measurement differs from these.
         */
        private boolean showing;
        private int height;

        KeyboardWatcher(Activity activity) {
            decorView = activity.getWindow().getDecorView();
            // Every layout pass of the window runs check, so it returns early whenever nothing
            // changed.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            check();
        }

        void check() {
            int rootHeight = decorView.getRootView().getHeight();
            // Before the first layout the root has no height and no 15% threshold can be taken, so
            // the measurement is skipped.
            if (rootHeight <= 0) {
                return;
            }
            decorView.getWindowVisibleDisplayFrame(frame);
            // E.g. root 2000 px and frame bottom 1880 give covered 120, not above 300 (15%), so
            // hidden and baseline 120; later a frame bottom of 1080 gives covered 920, shown,
            // height 920 - 120 = 800.
            int covered = Math.max(0, rootHeight - frame.bottom);
            boolean show = covered > rootHeight * 0.15f;
            if (!show) {
                // Each hidden measurement refreshes the baseline, so a bar that appears or
                // disappears while the keyboard is down is tracked.
                baseline = covered;
            }
            int newHeight = show ? covered - baseline : 0;
            boolean statusChanged = show != showing;
            boolean heightChanged = newHeight != height;
            // A layout pass that measures the same status and height as last time returns here
            // without notifying.
            if (!statusChanged && !heightChanged) {
                return;
            }
            showing = show;
            height = newHeight;
            onStateChanged(this, show, newHeight, heightChanged, statusChanged);
        }

        void release() {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            listeners.clear();
            views.clear();
            // Only a watcher that last reported shown resets the shared fields to hidden and zero;
            // its listeners were already cleared and are not told.
            if (showing) {
                keyboardShowing = false;
                keyboardHeight = 0;
                keyBoardHeight = 0;
            }
        }
    }
}
