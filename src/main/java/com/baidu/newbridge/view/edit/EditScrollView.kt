/*
 * A NestedScrollView that keeps the input the user tapped above the soft keyboard and hides the
 * keyboard on outside taps or finger scrolling. After layout it walks its view tree to collect
 * EditTexts, views tagged tag_enable_touch and IKeyBoardView scroll targets, and hooks a
 * TextWatcher onto each EditText. Keyboard callbacks from BgmPlayerManager enlarge the first
 * child's bottom padding so there is room to scroll, then scroll clickView up. Hiding the keyboard
 * restores that padding and forgets clickView. Only a tap inside a collected view sets clickView,
 * so keyboard-driven scrolling needs one first.
 */
package com.baidu.newbridge.view.edit

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.KeyBoardListener
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.yuexia.R

class EditScrollView : NestedScrollView {

    /**
     * When false, keyboard callbacks, text-change scrolling and tap-release scrolling are skipped,
     * but outside taps still hide the keyboard.
     */
    var isEditScrollEnable = true
    /**
     * Hit-tested on every ACTION_DOWN; while it stays empty, each touch rescans the tree.
     */
    private val touchableList = mutableListOf<View>()
    /**
     * First direct child, set once, whose bottom padding grows while the keyboard is up.
     */
    private var childView: View? = null
    /**
     * Saved original bottom padding of childView; -1 means nothing saved, so repeated show
     * callbacks never stack the extra 400dp.
     */
    private var childPadding = -1
    /**
     * Last tapped collected view and the target of every keyboard-driven scroll.
     */
    private var clickView: View? = null
    /**
     * True from ACTION_DOWN until UP/CANCEL or the first scroll change during the touch.
     */
    private var isUserTouching: Boolean = false
    /**
     * Set when a tap hits a collected view other than the current clickView, so release scrolls to
     * the new one.
     */
    private var scrollToEdit: Boolean = false
    var maxHeightPx: Int = Int.MAX_VALUE
        set(value) {
            // Non-positive values become 1, e.g. 0 → 1; requestLayout re-runs onMeasure with the
            // new cap.
            field = if (value <= 0) {
                1
            } else {
                value
            }
            requestLayout()
        }

    /**
     * The tree scan is posted so inflated children exist when it runs; the cast throws if no
     * Activity wraps the context.
     */
    constructor(context: Context) : super(context) {
        post {
            findAllTouchableView(this@EditScrollView)
        }
        BgmPlayerManager.getInstance().init(findActivity(context) as Activity)
        BgmPlayerManager.getInstance().addKeyBoardListener(context, object : KeyBoardListener {
            override fun onKeyBoardHeightChange(height: Int, isShow: Boolean) {
                if (!isEditScrollEnable) {
                    return
                }
                if (isShow) {
                    // 改变子view的padding
                    changeChildPadding(height > 200)
                    // Posted on childView so the scroll runs after the padding change is laid out.
                    childView?.post {
                        scrollEditView(height)
                    }
                } else {
                    scrollEditView(height)
                }
            }

            override fun onKeyBoardStatusListener(isShow: Boolean, flag: Boolean) {
                if (!isEditScrollEnable) {
                    return
                }
                // 改变子view的padding
                changeChildPadding(isShow)
            }

        })
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        post {
            findAllTouchableView(this@EditScrollView)
        }
        BgmPlayerManager.getInstance().init(findActivity(context) as Activity)
        BgmPlayerManager.getInstance().addKeyBoardListener(context, object : KeyBoardListener {
            override fun onKeyBoardHeightChange(height: Int, isShow: Boolean) {
                if (!isEditScrollEnable) {
                    return
                }
                if (isShow) {
                    // 改变子view的padding
                    changeChildPadding(height > 200)
                    childView?.post {
                        scrollEditView(height)
                    }
                } else {
                    scrollEditView(height)
                }
            }

            override fun onKeyBoardStatusListener(isShow: Boolean, flag: Boolean) {
                if (!isEditScrollEnable) {
                    return
                }
                // 改变子view的padding
                changeChildPadding(isShow)
            }

        })
    }

    /**
     * Same setup as the other constructors, except the listener is registered with the resolved
     * Activity rather than the raw context.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        post {
            findAllTouchableView(this@EditScrollView)
        }
        val activity = findActivity(context) as Activity
        BgmPlayerManager.getInstance().init(activity)
        BgmPlayerManager.getInstance().addKeyBoardListener(activity, object : KeyBoardListener {
            override fun onKeyBoardHeightChange(height: Int, isShow: Boolean) {
                if (!isEditScrollEnable) {
                    return
                }
                if (isShow) {
                    // 改变子view的padding
                    changeChildPadding(height > 200)
                    childView?.post {
                        scrollEditView(height)
                    }
                } else {
                    scrollEditView(height)
                }
            }

            override fun onKeyBoardStatusListener(isShow: Boolean, flag: Boolean) {
                if (!isEditScrollEnable) {
                    return
                }
                // 改变子view的padding
                changeChildPadding(isShow)
            }

        })
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; if none, returns the innermost
     * context reached, e.g. an application context.
     */
    private fun findActivity(context: Context): Context {
        var ctx = context
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        return ctx
    }

    /**
     * Show: save the padding once, then set it 400dp larger; e.g. 16px at density 3 becomes 16 +
     * 1200 = 1216. Hide: clear focus, restore 16, reset the sentinel and drop clickView.
     */
    private fun changeChildPadding(flag: Boolean) {
        if (!flag) {
            clearFocus()
            childView?.let {
                if (childPadding >= 0) {
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, childPadding)
                }
                childPadding = -1
            }
            clickView = null
        } else {
            childView?.let {
                if (childPadding == -1) {
                    childPadding = it.paddingBottom
                }
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, childPadding + DensityUtil2.dip2px(400f))
            }
        }
        childView?.requestLayout()
    }

    /**
     * Depth-first, but it stops descending at a collected view, so nested matches are not
     * collected themselves, though findEditText still hooks their EditTexts.
     */
    private fun findAllTouchableView(group: ViewGroup) {
        val childCount = group.childCount
        for (i in 0 until childCount) {
            val child = group.getChildAt(i)
            if (child is EditText || child.getTag(R.id.tag_enable_touch) == true) {
                touchableList.add(child)
                // 查找EditText，添加监听事件
                findEditText(child)
            } else if (child is IKeyBoardView) {
                val view = child.getScrollEditView()
                if (view != null) {
                    // Tagging the target with its owner lets scrollEditView ask the owner for an
                    // extra offset later.
                    view.setTag(R.id.tag_key_board_view, child)
                    touchableList.add(view)
                }
                findEditText(child)
            } else if (child is ViewGroup) {
                findAllTouchableView(child)
            }
        }
        // Runs at the end of every recursive call, but childView is set only once.
        if (childView == null && this.childCount > 0) {
            childView = getChildAt(0)
        }
    }

    /**
     * Each call adds another watcher to every EditText it reaches.
     */
    private fun findEditText(view: View) {
        if (view is EditText) {
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Only the focused field scrolls; the post lets the new text be laid out
                    // before the view's height is measured.
                    if (view.hasFocus() && isEditScrollEnable) {
                        view.post {
                            scrollEditView(BgmPlayerManager.keyBoardHeight, true)
                        }
                    }
                }

            })
        } else if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                if (child is EditText) {
                    findEditText(child)
                } else if (child is ViewGroup) {
                    findEditText(child)
                }
            }
        }
    }

    /**
     * Takes raw screen coordinates and compares them with each view's visible rect; the first hit
     * in list order wins. Views tagged tag_enable_touch count as inside, keeping the keyboard
     * open, but never become clickView.
     */
    private fun isClickInsideTouchableView(x: Float, y: Float): Boolean {
        for (view in touchableList) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            if (rect.contains(x.toInt(), y.toInt())) {
                val enableTouch =
                    view.getTag(R.id.tag_enable_touch) == true
                if (enableTouch) {
                    return true
                }
                if (clickView != null && clickView != view) {
                    scrollToEdit = true
                }
                clickView = view
                return true
            }
        }
        return false
    }

    /**
     * An IKeyBoardView owner turns the keyboard height into a pixel offset that is kept clear
     * above the keyboard in addition to the usual margin.
     */
    internal fun scrollEditView(height: Int, smooth: Boolean = false) {
        val view = clickView ?: return
        if (view.getTag(R.id.tag_key_board_view) is IKeyBoardView) {
            val keyBoardView = view.getTag(R.id.tag_key_board_view) as IKeyBoardView
            val viewOffset = keyBoardView.onKeyBoardScroll(height)
            smoothScrollToEdit(view, viewOffset, smooth)
        } else {
            smoothScrollToEdit(view, 0, smooth)
        }
    }

    /**
     * 滑动content
     */
    private fun smoothScrollToEdit(view: View, viewOffset: Int = 0, smooth: Boolean = false) {
        val screenHeight = DensityUtil2.getScreenHeight(context)
        val statusBarHeight = DensityUtil2.getStatusBarHeight(context)
        val maxY = screenHeight + statusBarHeight - BgmPlayerManager.keyBoardHeight
        val viewHeight = view.measuredHeight
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val viewBottom = location[1] + viewHeight
        val diff = viewBottom - (maxY - viewOffset - DensityUtil2.dip2px(10f))
        if (diff > 0) {
            if (smooth) {
                this@EditScrollView.smoothScrollBy(0, diff, 500)
            } else {
                this@EditScrollView.scrollBy(0, diff)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.rawX
        val y = ev.rawY
        if (touchableList.isEmpty()) {
            findAllTouchableView(this)
        }
        // A tap outside every collected view hides the keyboard; the event is still dispatched
        // normally.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            isUserTouching = true
            scrollToEdit = false
            val touchInside = isClickInsideTouchableView(x, y)
            if (!touchInside) {
                KeyboardUtil.hideKeyboard(this)
            }
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            isUserTouching = false
            if (scrollToEdit && clickView != null && isEditScrollEnable) {
                scrollToEdit = false
                // Runs 100ms after release and reads clickView again then, so a keyboard hide in
                // between cancels the scroll.
                Handler(Looper.getMainLooper()).postDelayed({
                    clickView?.let {
                        smoothScrollToEdit(it)
                    }
                }, 100)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The parent's height spec is replaced by AT_MOST maxHeightPx; measuring exceptions are
     * printed and swallowed.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    maxHeightPx, MeasureSpec.AT_MOST
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Hides the keyboard only for the first scroll during a finger touch; programmatic scrolls
        // after release leave it open because the flag is already false.
        if (isUserTouching) {
            KeyboardUtil.hideKeyboard(this)
            isUserTouching = false
        }
    }
}
