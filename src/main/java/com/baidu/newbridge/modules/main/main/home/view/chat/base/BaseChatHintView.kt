/*
 * Narrows the item-view lifecycle for hint cards. The base's one-time initView becomes initViews
 * followed by applyBlur, and each setContentData goes to setChildView. The blur helpers register
 * views with the page background.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel

/**
 * Base of the hint cards of the chat list (story, chapter, suggestions, pass...): the card's views
 * are looked up in initViews, the blur behind them set in applyBlur, and each bind goes to
 * setChildView.
 */
abstract class BaseChatHintView<T : BaseChatItemModel> : BaseChatItemView<T> {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract fun initViews(context: Context)

    open fun applyBlur() {
    }

    abstract fun setChildView(itemModel: T)

    override fun initView(context: Context) {
        initViews(context)
        // applyBlur runs once, after initViews, so the views it blurs have been found; a
        // background set after the first setData gets no blur from here.
        applyBlur()
    }

    override fun setContentData(itemModel: T) {
        setChildView(itemModel)
    }

    /**
     * Blurs the page background behind the view, with rounded corners.
     */
    fun blurView(view: View?, radius: Int) {
        if (view == null) {
            return
        }
        // If no background is set, no blur is added.
        bgImageView?.addPreDrawView(view, radius)
    }

    /**
     * Like blurView, for a card that moves with the list: key names the blurred region, clip
     * clips the blur to the card.
     */
    fun blurViewWithKey(view: View?, radius: Int, clip: Boolean, key: String) {
        if (view == null) {
            return
        }
        // The view itself is passed both as the blurred region and as the view to follow.
        bgImageView?.addTrackedView(view, radius, view, clip, key)
    }
}
