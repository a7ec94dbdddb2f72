/*
 * Header for a follow or fan list that shows a running count and, in follow mode only, a
 * sort-order toggle. bindData stores the total and the mode, and keeps the caller's one-element
 * BooleanArray, which holds the order flag that both sides share. A tap flips that flag in place,
 * relabels the toggle and fires the order-change callback. Taps are dropped within 500 ms of the
 * last accepted one, or while the loading callback returns true. updateCount shifts the stored
 * total by a delta and never lets it go below zero.
 */
package com.baidu.newbridge.modules.relation.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.newbridge.StatisticsHelper
import com.baidu.newbridge.modules.relation.model.FollowListModel
import com.baidu.yuexia.R
import kotlin.math.max

class UserRelationHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Stays null until bindData gets a model with a total; while null, updateCount ignores the
     * delta and shows 0.
     */
    private var totalCount: Int? = null
    private var fansMode = false
    private var lastClickTime = 0L

    private val countText: TextView
    private val orderLayout: ConstraintLayout
    private val orderText: TextView
    private var orderChangeCallback: (() -> Unit)? = null
    private var listLoadingCallback: (() -> Boolean)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_relation_head, this, true)
        countText = findViewById(R.id.tvCount)
        orderLayout = findViewById(R.id.clOrder)
        orderText = findViewById(R.id.tvOrder)
    }

    /**
     * Returns null when no callback is set, and the click check treats that as not loading.
     */
    private fun isListLoading() = listLoadingCallback?.invoke()

    /**
     * 排序切换
     */
    private fun toggleOrder(zs: BooleanArray) {
        // The flag is flipped inside the caller's array, so the caller already sees the new order
        // when the callback runs.
        zs[0] = !zs[0]
        val z = zs[0]
        orderText.text = if (z) {
            "最近关注"
        } else {
            "最早关注"
        }
        orderChangeCallback?.invoke()
    }

    @SuppressLint("SetTextI18n")
    fun bindData(
        model: FollowListModel?,
        orderArray: BooleanArray,
        fans: Boolean
    ) {
        totalCount = model?.total
        fansMode = fans
        // A delta of 0 only renders the label, so a total of 12 shows 12.
        updateCount(0)
        orderLayout.visibility = if (fansMode) View.GONE else View.VISIBLE
        orderText.text = if (orderArray[0]) {
            "最近关注"
        } else {
            "最早关注"
        }
        orderLayout.setOnClickListener {
            // The click is tracked before the debounce and loading checks, so suppressed taps are
            // tracked too.
            StatisticsHelper.trackOrderClick(false, orderText.text == "最早关注")
            val currentTimeMillis = System.currentTimeMillis()
            // With taps at 1000 ms and 1300 ms, the second is dropped.
            if (currentTimeMillis - lastClickTime < 500) {
                return@setOnClickListener
            }
            // The click time is recorded before the loading check, so a tap rejected for loading
            // still restarts the 500 ms window.
            lastClickTime = currentTimeMillis
            if (isListLoading() == true) {
                return@setOnClickListener
            }
            toggleOrder(orderArray)
        }
    }

    fun updateCount(delta: Int) {
        totalCount?.let { total ->
            val newTotal = max(0, total + delta)
            totalCount = newTotal
            countText.text = if (fansMode) {
                "我的粉丝(${newTotal})"
            } else {
                "我的关注(${newTotal})"
            }
        } ?: run {
            countText.text = if (fansMode) {
                "我的粉丝(0)"
            } else {
                "我的关注(0)"
            }
        }
    }

    fun setListLoadingCallback(listViewIsLoadingCall: () -> Boolean) {
        listLoadingCallback = listViewIsLoadingCall
    }

    fun setOrderChangeCallback(callback: () -> Unit) {
        orderChangeCallback = callback
    }
}
