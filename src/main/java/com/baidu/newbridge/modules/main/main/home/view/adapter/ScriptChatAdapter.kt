/*
 * Builds a multi-type chat list by registering one item adapter per ChatItemType in an
 * insertion-ordered map, giving each the shared AdapterParam, the onDataChanged callback and the
 * ScriptView, then adding it to BaseMultiItemAdapter under that type's id. The view type for a
 * position comes from asking the registered adapters, in insertion order, whether they accept the
 * item; TYPE_NO_SUPPORT is used when none does. When an item adapter reports a change, a
 * main-thread post reads the selected index from adapterParam.colors[0] and passes that message's
 * id, self text and role to chatCallback. It rebinds the whole list when colors[1] is not -1. Meme
 * and image clicks open the "bigImage" route with a single image entry.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AdapterParam
import com.baidu.newbridge.ChatCallback
import com.baidu.newbridge.ChatItemType
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.ImageItem
import com.baidu.newbridge.MediaType
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.activity.image.pre.IntentImages
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.ChatPreViewAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HeaderAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HintChapterAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HintChapterFinishAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HintNarrationAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HintPassAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HintStoryAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.HintSuggestionAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.OtherImageAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.OtherMemeAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.OtherTextAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.OtherVideoAdapterBaseChat
import com.baidu.newbridge.modules.main.main.home.view.adapter.items.SelfTextAdapterBaseChat
import com.chad.library.adapter4.BaseMultiItemAdapter

/**
 * chatCallback receives three strings in the order message id, self text and role, or ("-1", "",
 * "") when nothing is selected.
 */
class ScriptChatAdapter(
    dataList: List<BaseChatItemModel>,
    private val adapterParam: AdapterParam,
    private val chatCallback: ((String, String, String) -> Unit)?,
    private val scriptView: ScriptView?,
) : BaseMultiItemAdapter<BaseChatItemModel>(dataList) {

    /**
     * findItemType and reportCurrentMessage both index into this reference, not into the list
     * passed by the view-type callback.
     */
    val dataList: List<BaseChatItemModel> = dataList

    /**
     * The insertion order of this map is the matching priority in findItemType, so if two adapters
     * accept the same model, the one registered first wins.
     */
    private val adapterMap = linkedMapOf<ChatItemType, IBaseChatChatAdapter<*>>()

    init {
        adapterMap[ChatItemType.TYPE_HEADER] = HeaderAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_SELF_TEXT] = SelfTextAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_OTHER_TEXT] = OtherTextAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_OTHER_MEME] =
            OtherMemeAdapterBaseChat(::onMemeImageClick)
        adapterMap[ChatItemType.TYPE_OTHER_IMG] = OtherImageAdapterBaseChat(::onImageClick)
        adapterMap[ChatItemType.TYPE_OTHER_VIDEO] = OtherVideoAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_HINT_SUGGESTION] = HintSuggestionAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_HINT_STORY] = HintStoryAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_HINT_CHAPTER] = HintChapterAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_HINT_NARRATION] = HintNarrationAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_HINT_PASS] = HintPassAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_HINT_CHAPTER_FINISH] = HintChapterFinishAdapterBaseChat()
        adapterMap[ChatItemType.TYPE_PREVIEW] = ChatPreViewAdapterBaseChat()
        // Each adapter gets setup and scriptView before addItemType registers it under key.type;
        // map is used only for these side effects.
        adapterMap.map {
            it.value.setup(adapterParam, ::onDataChanged)
            it.value.scriptView = scriptView
            addItemType(it.key.type, it.value)
        }
        // Runs for every position whose view type the list needs.
        onItemViewType { position: Int, list: List<BaseChatItemModel> ->
            findItemType(position, list)
        }
    }

    private fun onMemeImageClick(url: String?) {
        openBigImage(url)
    }

    private fun onImageClick(url: String?) {
        openBigImage(url)
    }

    /**
     * The list argument is not read; e.g. with 5 items and position 4, the item comes from
     * dataList[4] and lastPosition is 5.
     */
    private fun findItemType(position: Int, list: List<BaseChatItemModel>): Int {
        val chatItemModel = dataList[position]
        val lastPosition = dataList.size
        val type = findItemType(chatItemModel, position, lastPosition)
        return type
    }

    // The first registered adapter that accepts the item decides its view type.
    private fun findItemType(
        chatItemModel: BaseChatItemModel, position: Int, lastPosition: Int
    ): Int {
        // The return inside this inline forEach leaves the whole function at the first matching
        // adapter.
        adapterMap.forEach {
            val match = it.value.isSameContent(
                chatItemModel, position, lastPosition
            )
            if (match) {
                return it.key.type
            }
        }
        // This is reached only when no registered adapter accepts the item.
        return ChatItemType.TYPE_NO_SUPPORT.type
    }

    /**
     * Every change reported through setup leads here and schedules a report.
     */
    private fun onDataChanged(notify: Boolean) {
        scheduleRefresh()
    }

    /**
     * A zero delay still defers reportCurrentMessage to a later main-looper message, so the
     * callback and any notifyDataSetChanged run after the current main-thread work finishes.
     */
    private fun scheduleRefresh() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            reportCurrentMessage()
        }, 0L)
    }

    /**
     * colors[0] must be -1 or a valid index into dataList. For example, colors[0] = 3 with a
     * SelfTextModel there sends (its msg id, its text, "").
     */
    private fun reportCurrentMessage() {
        // -1 means no message is selected
        if (adapterParam.colors[0] == -1) {
            chatCallback?.invoke("-1", "", "")
        } else {
            val message = dataList[adapterParam.colors[0]].getMsgId()
            val item = dataList[adapterParam.colors[0]]
            // Text is filled only for SelfTextModel items and role only for OtherBaseModel items;
            // other items send "" for those fields.
            val text = if (item is SelfTextModel) {
                item.text.toString()
            } else ""
            val role = if (item is OtherBaseModel) {
                item.getRoleInfo()?.role
            } else ""
            // Null text or a null role is sent as "".
            chatCallback?.invoke(message.toString(), text ?: "", role ?: "")
        }
        // Any value of colors[1] other than -1 rebinds every visible row.
        if (adapterParam.colors[1] != -1) {
            notifyDataSetChanged()
        }
    }

    /**
     * A null or empty path returns without navigating. Otherwise one ImageItem is built with the
     * same path as both its origin and thumbnail, and the script model from scriptView is attached
     * as trace data, which can be null.
     */
    private fun openBigImage(localPath: String?) {
        if (TextUtils.isEmpty(localPath)) return
        val data = IntentImages()
        val list = arrayListOf<ImageItem>()
        val image = ImageItem()
        // TextUtils.isEmpty is true for null, so localPath is non-null at this point.
        image.originUrl = localPath!!
        image.thumbnailUrl = localPath
        image.type = MediaType.IMAGE
        list.add(image)
        data.images = list
        val request = RouteRequest("bigImage")
        request.addParams("INTENT_FILE_DATA", data)
        request.addParams("INTENT_FILE_TRACE_DATA", scriptView?.scriptPresenter?.scriptModel)
        ActivityLauncher.start(
            this.context, request
        )
    }

    /**
     * The same listener is set on every registered item adapter, replacing any earlier one.
     */
    fun setChatListener(listener: ChatCallback) {
        adapterMap.map {
            it.value.chatCallback = listener
        }
    }

    /**
     * The mode is written into the AdapterParam that init passed to every item adapter's setup.
     */
    fun setChatModelType(chatModelType: ChatMode) {
        adapterParam.modes[0] = chatModelType
    }

    /**
     * Color.parseColor returns a signed int, so "#FF0000" gives -65536, and toLong keeps it as
     * -65536L. If endColor fails to parse, the exception is swallowed, but colorLongs[0] has
     * already been updated.
     */
    fun setGradientColors(startColor: String, endColor: String) {
        try {
            val color = Color.parseColor(startColor).toLong()
            adapterParam.colorLongs[0] = color
            adapterParam.colorLongs[1] = Color.parseColor(endColor).toLong()
        } catch (e: Exception) {
        }
    }

}
