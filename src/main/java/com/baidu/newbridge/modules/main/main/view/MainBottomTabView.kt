/*
 * Lays out a horizontal row of bottom tabs that share the width equally. Each tab is tracked in
 * tabItems by its tag, and tag lookups drive selection and badges. Tabs built from a fragment in
 * addTab route clicks through a teen-mode check and an optional login check before
 * updateSelectedTab. That method marks the matching item as selected, switches the bar background
 * between transparent for "home" and white for others, then notifies the click listener. Tabs
 * added from a ready view in addTabItem skip selection and call the click listener directly.
 */
package com.baidu.newbridge.modules.main.main.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.crm.customui.baseview.BaseLinearView
import com.baidu.newbridge.BaseFragment
import com.baidu.newbridge.CountFormatter
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.DialogStyles
import com.baidu.newbridge.LoginGuard
import com.baidu.newbridge.OnTabClickListener
import com.baidu.newbridge.OnTabDoubleClickListener
import com.baidu.newbridge.TabItemHolder
import com.baidu.newbridge.TeenModeDialogs
import com.baidu.newbridge.TeenModeManager
import com.baidu.yuexia.R

class MainBottomTabView : BaseLinearView {

    /**
     * Set only through setOnTabClickListener; until then the tab-change notifications are dropped.
     */
    private var tabClickListener: OnTabClickListener? = null
    var onTabDoubleClickListener: OnTabDoubleClickListener? = null

    /**
     * updateSelectedTab compares this with ===, so only the same String instance counts as already
     * selected.
     */
    var currentTab: String? = null

    /**
     * When true, onInterceptTouchEvent claims every touch, so no tab receives clicks.
     */
    var interceptChild = false

    /**
     * Passed to LoginGuard.check on each tab click that needs login.
     */
    var scriptId: String? = null

    /**
     * Kept in insertion order; addTabItem can place its view at another child index, so this order
     * may differ from the on-screen order.
     */
    private val tabItems = mutableListOf<TabItemHolder>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context): Int = 0

    override fun init(context: Context) {
        orientation = LinearLayout.HORIZONTAL
        //设置背景色，透明
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun addTab(fragment: BaseFragment) {
        val iconRes = fragment.getIconRes()
        val title = fragment.getTitle()
        val textColorRes = fragment.getTextColorRes()
        val tag = fragment.getTabTag()
        val needsLogin = fragment.needsLogin()
        val needsTeenModeCheck = fragment.needsTeenModeCheck()
        // Inflated without a parent; its layout params are supplied when it is added at the end of
        // addTab.
        val tabView = LayoutInflater.from(context)
            .inflate(R.layout.item_main_bottom_tab, null)
        val iconView = tabView.findViewById<ImageView>(R.id.image)
        val textView = tabView.findViewById<TextView>(R.id.text)
        val countTv = tabView.findViewById<TextView>(R.id.countTv)
        iconView.setImageResource(iconRes)
        iconView.tag = tag
        textView.text = title
        textView.setTextColor(ContextCompat.getColorStateList(context, textColorRes))
        // Teen mode is checked first, then login; only a tab needing neither is selected at once.
        tabView.setOnClickListener {
            if (needsTeenModeCheck && TeenModeManager.isTeenModeEnabled()) {
                TeenModeDialogs.showTeenModeRestricted(context) { confirmed ->
                    if (confirmed) {
                        // performClick re-enters this same listener, so the teen-mode check runs
                        // again after confirmation.
                        tabView.performClick()
                    }
                }
            } else if (needsLogin) {
                LoginGuard.check(scriptId, "my_tab") { updateSelectedTab(tag, true) }
            } else {
                // forceRefresh is true here, so tapping the tab that is already current fires the
                // double-click listener instead of reselecting.
                updateSelectedTab(tag, true)
            }
        }
        // Zero width with weight 1 gives each tab an equal share of the row.
        val layoutParams = LayoutParams(0, getMainBottomTabHeight())
        layoutParams.weight = 1f
        layoutParams.topMargin = DensityUtil2.dp(6f)
        tabView.tag = tag
        val tabItem = TabItemHolder()
        tabItem.setItemView(tabView)
        tabItem.setIconView(iconView)
        tabItem.setTextView(textView)
        tabItem.setCountView(countTv)
        tabItem.setTag(tag)
        tabItems.add(tabItem)
        addViewInLayout(tabView, childCount, layoutParams)
    }

    fun findTabItem(tag: String?): TabItemHolder? {
        if (TextUtils.isEmpty(tag)) {
            return null
        }
        return tabItems.find {
            TextUtils.equals(tag, it.getTag())
        }
    }

    /**
     * The holder gets no icon, text or count view, so setBadgeCount can store a count for it but
     * shows nothing. A click never calls updateSelectedTab, so currentTab and the background stay
     * unchanged.
     */
    fun addTabItem(itemView: View, tag: String, index: Int) {
        val tabItem = TabItemHolder()
        tabItem.setItemView(itemView)
        tabItem.setTag(tag)
        tabItems.add(tabItem)
        val layoutParams = LayoutParams(0, getMainBottomTabHeight())
        layoutParams.weight = 1f
        layoutParams.topMargin = DensityUtil2.dp(6f)
        itemView.tag = tag
        itemView.setOnClickListener {
            if (TeenModeManager.isTeenModeEnabled()) {
                TeenModeDialogs.showTeenModeRestricted(context) { confirmed ->
                    if (confirmed) {
                        itemView.performClick()
                    }
                }
                // Returning here means the login check runs only when teen mode is off.
                return@setOnClickListener
            }
            LoginGuard.check(scriptId, "my_tab") { tabClickListener?.onTabClick(tag) }
        }
        addViewInLayout(itemView, index, layoutParams)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (interceptChild) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun getBadgeCount(tag: String?): Int {
        // Returns 0 for an empty tag or a tag with no tab.
        return findTabItem(tag)?.getBadgeCount() ?: 0
    }

    /**
     * 更新tab选中项
     */
    fun updateSelectedTab(tag: String?, forceRefresh: Boolean = false) {
        if (TextUtils.isEmpty(tag)) {
            return
        }
        // Without forceRefresh, a repeat selection of the current tab does nothing at all.
        if (currentTab === tag) {
            if (forceRefresh) {
                onTabDoubleClickListener?.onTabDoubleClick(currentTab!!)
            }
            return
        }
        currentTab = tag
        for (tabItem in tabItems) {
            val isSelect = tabItem.getTag() == tag
            // The activated flag is set the same way on every item: false for all when "home" is
            // chosen, true for all otherwise.
            if ("home" == tag) {
                tabItem.getItemView()?.isActivated = false
            } else {
                tabItem.getItemView()?.isActivated = true
            }
            tabItem.getItemView()?.isSelected = isSelect
        }
        //如果切换到首页 则需要将导航栏背景改成透明
        if (currentTab == "home") {
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            setBackgroundColor(Color.WHITE)
        }
        // Reached only when the tab actually changes, so repeated selection never re-notifies this
        // listener.
        tabClickListener?.onTabClick(tag!!)
    }

    fun setBadgeCount(tag: String?, count: Int) {
        val tabItemHolder = findTabItem(tag)
        tabItemHolder?.setBadgeCount(count)
        // The count is stored before this check, so zero or a negative value is still recorded and
        // only the count view is hidden.
        if (count <= 0) {
            tabItemHolder?.getCountView()?.visibility = View.GONE
            return
        }
        tabItemHolder?.getCountView()?.visibility = View.VISIBLE
        (tabItemHolder?.getCountView() as? TextView)?.text = CountFormatter.format(count, 99)
    }

    fun setOnTabClickListener(listener: (String) -> Unit) {
        // Replaces any earlier listener.
        tabClickListener = TabClickListener(listener)
    }

    companion object {
        /**
         * 对外获取高度的方法
         */
        @JvmStatic
        fun getMainBottomTabHeight(): Int {
            // With a positive status bar height h, the result is max(dp(73.86) − h, dp(50)). For
            // example, if dp(73.86) is 222 and dp(50) is 150, an h of 63 gives 159, while an h of
            // 90 gives 132, which is raised to 150.
            val targetHeight = DensityUtil2.dp(50f) // 目标高度
            val statusBarHeight = DialogStyles.statusBarHeight()
            return if (statusBarHeight > 0) {
                maxOf(DensityUtil2.dp(73.86f) - statusBarHeight, targetHeight)
            } else {
                // A status bar height of zero or less falls back to the fixed height.
                DensityUtil2.dp(50f)
            }
        }
    }

    /**
     * Adapts a plain lambda to OnTabClickListener for setOnTabClickListener.
     */
    class TabClickListener(private val callback: (String) -> Unit) : OnTabClickListener {
        override fun onTabClick(tag: String) {
            callback.invoke(tag)
        }

    }

}
