/*
 * Base for one item type in a multi-type chat RecyclerView adapter. Subclasses create and bind the
 * view holders. onBind sends row and content clicks to onItemClick, and when that returns false it
 * falls back to chatCallback.onUnhandledClick. setup must run before any BaseChatItemView holder
 * is built, since the holder reads the lateinit adapterParam. chatCallback and scriptView are
 * nullable and may be set at any time; the helper listeners read chatCallback on each call.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.AdapterParam
import com.baidu.newbridge.ChatCallback
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatItemView
import com.baidu.yuexia.R
import com.chad.library.adapter4.BaseMultiItemAdapter

abstract class IBaseChatChatAdapter<T : BaseChatItemModel> :
    BaseMultiItemAdapter.OnMultiItemAdapterListener<BaseChatItemModel, RecyclerView.ViewHolder> {

    /**
     * Set only by setup; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapterParam: AdapterParam
    var chatCallback: ChatCallback? = null
    lateinit var notificationCallback: (Boolean) -> Unit
    var scriptView: ScriptView? = null

    /**
     * Inner, so every listener it attaches reaches this adapter's current chatCallback. If
     * itemView is not a BaseChatItemView, none of the wiring happens and adapterParam is never
     * read, because a safe call skips its arguments.
     */
    open inner class BaseChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val chatView = itemView as? BaseChatItemView<*>
            chatView?.setOnAnimChangeListener {
                chatCallback?.onAnimChange()
            }
            chatView?.setOnGetDataListener(ChatHashMapProvider(this@IBaseChatChatAdapter))
            chatView?.setOnItemOptionsListener(ChatItemActionListener(this@IBaseChatChatAdapter))
            chatView?.setOnTipOptionsListener(ChatTipOptionsListener(this@IBaseChatChatAdapter))
            chatView?.setBgImageView(adapterParam.blurView)
        }
    }

    abstract fun onItemClick(item: T, viewHolder: RecyclerView.ViewHolder): Boolean
    abstract fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: T)
    abstract fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean

    override fun onBind(holder: RecyclerView.ViewHolder, position: Int, item: BaseChatItemModel?) {
        val itemView = holder.itemView
        // Set again on every bind, replacing earlier listeners, so a recycled view captures the
        // current item and holder.
        itemView.setOnClickListener {
            val isClick = onItemClick(item as T, holder)
            if (!isClick) {
                chatCallback?.onUnhandledClick()
            }
        }
        val chatItemView = itemView as? BaseChatItemView<*>
        // The content area uses the same handling as the whole row, so both run onItemClick with
        // the unhandled fallback.
        chatItemView?.setOnContentClickListener {
            val isClick = onItemClick(item as T, holder)
            if (!isClick) {
                chatCallback?.onUnhandledClick()
            }
        }
        // Runs after the listeners are attached, so the subclass can still replace them while
        // binding.
        bindItem(holder, position, item as T)
        // Stores the position at bind time; it is not updated if the item later moves without a
        // rebind.
        itemView.setTag(R.id.tag_secound, position)
    }

    override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(context, parent, viewType)
    }

    fun setup(param: AdapterParam, callback: (Boolean) -> Unit) {
        this.adapterParam = param
        this.notificationCallback = callback
    }
}
