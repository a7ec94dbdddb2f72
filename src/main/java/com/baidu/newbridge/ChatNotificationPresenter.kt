/*
 * Feeds a paged list view with either the chat list or the like list, and bindListView picks which
 * one from pageMode. On the first load it shows cached rows straight away. Page 1 then fetches
 * fresh data: the chat path runs chat history and notification home together and puts synthetic
 * interactive and system rows in front. Paging depends on one shared cursor, which every
 * successful response updates and every page-1 request resets. Call setPageMode before
 * bindListView, because the provider is chosen there and start runs at once.
 */
package com.baidu.newbridge

import android.content.Context
import android.text.TextUtils
import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.newbridge.modules.main.main.mine.model.ChatHistoryListModel
import com.baidu.newbridge.modules.main.main.mine.model.LikeListModel
import com.baidu.newbridge.modules.main.main.mine.model.MineBaseListItemModel
import com.baidu.newbridge.modules.main.main.mine.request.param.ChatHistoryListParam
import com.baidu.newbridge.modules.notification.model.NotificationHomeModel
import com.baidu.newbridge.modules.notification.request.NotificationHomeParam
import com.baidu.offline.utils.ListUtils

class ChatNotificationPresenter(context: Context) {

    private val context: Context
    /**
     * Both list paths share this cursor. It is set from each response's base field and reset to
     * null whenever page 1 is requested.
     */
    private var cursor: String? = null//分页标志
    /**
     * Only loadLikeList sends this page size.
     */
    private var pageSize: String = "20"
    /**
     * Cleared by the first call to either loader, so cached rows are shown at most once per
     * presenter, whichever list runs first.
     */
    private var firstLoad = true//首次加载数据
    private var chatHistoryApi = MineNumRequest(context)
    private var likeApi = LikeNotifyApi(context)
    private var listView: PageListView? = null
    /**
     * A value of 1 selects the like list in bindListView; any other value selects the chat list.
     */
    private var pageMode: Int = 0

    init {
        this.context = context
    }

    fun getContext(): Context = context

    /**
     * On success this only stores the next cursor; loadChatList reads the model itself from the
     * combined result map.
     */
    private fun requestChatHistory(): RequestHandle {
        return chatHistoryApi.getChatHistory(cursor, 1, object :
            ResponseCallback<ChatHistoryListModel?>() {
            override fun onSuccess(model: ChatHistoryListModel?) {
                setCursor(model?.base)
            }

            override fun onFail(errno: Int, errmsg: String?) {
                super.onFail(errno, errmsg)
            }
        })
    }

    fun loadChatList(page: Int, listener: ListLoadListener) {
        //首次加载时，判断是否有缓存，有先展示缓存中的内容
        if (firstLoad) {
            val historyModel = ServiceManager.getInstance()
                .getCache(ChatHistoryListModel::class.java) as? ChatHistoryListModel
            if (historyModel != null && !ListUtils.isEmpty(historyModel.list)) {
                historyModel.list.forEach {
                    // Resets isTrackShow on each cached row before the rows go to the list view.
                    it.isTrackShow = false
                }
                listView?.setLocalData(historyModel)
            }
            firstLoad = false
        }
        if (page == 1) {
            // Restarts paging; the success callback of requestChatHistory then stores the cursor
            // for page 2.
            cursor = null
            var list = ArrayList<RequestHandle>()
            list.add(requestChatHistory())
            list.add(likeApi.getNotificationHome(null))
            // Runs the chat history and notification home requests as one group; the result map is
            // keyed by each request's param class.
            chatHistoryApi.executeRequest(list, true,
                object : ResultMapCallback {
                    override fun onResult(map: Map<Class<*>, Any?>?) {
                        map?.let {
                            val param = it[ChatHistoryListParam::class.java]
                            // If the entry is missing or is not a ChatHistoryListModel, an empty
                            // model is used, so the notification rows are still listed.
                            val history = param as? ChatHistoryListModel
                                ?: ChatHistoryListModel()
                            if (history.list == null) {
                                history.list = ArrayList()
                            }
                            val home = it[NotificationHomeParam::class.java] as? NotificationHomeModel
                            // The system row is always inserted. The interactive row, when
                            // present, is then inserted at index 0, so the order becomes
                            // interactive, system, chat history.
                            history.list.add(0, buildSystemItem(home))
                            buildInteractiveItem(home)?.let { item ->
                                history.list.add(0, item)
                            }
                            listener.onSuccess(history)
                            // Only page 1's merged list, synthetic rows included, is cached; this
                            // is what the first-load branch shows next time.
                            ServiceManager.getInstance().saveCache(history)
                        }
                    }

                    override fun onFail(errno: Int, errMsg: String?) {
                        super.onFail(errno, errMsg)
                        listener.onFail(errno, errMsg)
                    }

                })
        } else {
            // Later pages load chat history alone, using the cursor left by the previous page.
            chatHistoryApi.queryChatHistory(cursor, page, object : ResponseCallback<ChatHistoryListModel?>() {
                override fun onSuccess(model: ChatHistoryListModel?) {
                    setCursor(model?.base)
                    listener.onSuccess(model)
                }

                override fun onFail(errno: Int, errmsg: String?) {
                    super.onFail(errno, errmsg)
                    listener.onFail(errno, errmsg)
                }
            })
        }
    }

    fun loadLikeList(page: Int, listener: ListLoadListener) {
        if (firstLoad) {
            val likeModel = ServiceManager.getInstance().getCache(LikeListModel::class.java) as? LikeListModel
            if (likeModel != null && !ListUtils.isEmpty(likeModel.list)) {
                likeModel.list.forEach {
                    it.isTrackShow = false
                }
                listView?.setLocalData(likeModel)
            }
            firstLoad = false
        }
        // Unlike the chat path, page 1 here is a single request, so resetting the cursor is all
        // that is needed.
        if(page == 1){
            cursor = null
        }
        chatHistoryApi.getLikeList(cursor, pageSize, object : ResponseCallback<LikeListModel?>() {
            override fun onSuccess(model: LikeListModel?) {
                setCursor(model?.base)
                if (model != null) {
                    listener.onSuccess(model)
                    // Only page 1 is cached, so the cache seeds just the top of the list on a
                    // later first load.
                    if(page == 1){
                        ServiceManager.getInstance().saveCache(model)
                    }
                } else {
                    // A null model is sent through onFail with errno -1, so the listener still
                    // gets told.
                    onFail(-1, "数据异常")
                }
            }

            override fun onFail(errno: Int, errmsg: String?) {
                super.onFail(errno, errmsg)
                listener.onFail(errno, errmsg)
            }
        })
    }

    fun isFirstLoad(): Boolean {
        return firstLoad
    }

    fun setCursor(cursor: String?) {
        this.cursor = cursor
    }

    /**
     * The chosen provider calls back into loadLikeList or loadChatList once start begins loading.
     */
    fun bindListView(listView: PageListView) {
        this.listView = listView
        if (pageMode == 1) {
            listView.setPageListAdapter(LikeListProvider())
        } else {
            listView.setPageListAdapter(ChatListProvider())
        }
        listView.start()
    }

    private fun buildInteractiveItem(model: NotificationHomeModel?): MineBaseListItemModel? {
        // Returns null when there is no interactive block or its latest title is empty, so in
        // those cases no interactive row is added.
        if(model?.interactive == null || TextUtils.isEmpty(model.interactive?.latestTitle)){
            return null
        }
        return MineBaseListItemModel().apply {
            interactive = true
            storyName = "互动通知"
            latestTime = model.interactive?.latestTime ?: 0
            val title = model.interactive?.latestTitle
            latestNsg = if(TextUtils.isEmpty(title)){
                "暂无新消息"
            }else {
                title
            }
            unreadMsgCount = model.interactive?.msgCount ?: 0
        }
    }

    /**
     * Unlike the interactive row, this row is always built; missing data gives a time of 0, a
     * count of 0 and a placeholder message.
     */
    private fun buildSystemItem(model: NotificationHomeModel?): MineBaseListItemModel {
        return MineBaseListItemModel().apply {
            system = true
            storyName = "系统通知"
            latestTime = model?.system?.latestTime ?: 0
            val title = model?.system?.latestTitle
            latestNsg = if(TextUtils.isEmpty(title)){
                "暂无新通知"
            }else{
                title
            }
            unreadMsgCount = model?.system?.msgCount ?: 0
        }
    }

    fun setPageMode(pageMode: Int) {
        this.pageMode = pageMode
    }


    /**
     * Provider for pageMode 1: it loads through loadLikeList and builds the adapter in mode 1.
     */
    inner class LikeListProvider : PageListAdapterProvider<MineBaseListItemModel> {

        override fun loadData(page: Int, listener: ListLoadListener) {
            loadLikeList(page, listener)
        }

        override fun createAdapter(list: MutableList<MineBaseListItemModel>): BaseListAdapter<MineBaseListItemModel> {
            return ListAdapter(getContext(), list).apply {
                setMode(1)
            }
        }

    }

    /**
     * Provider for every other pageMode: it loads through loadChatList and builds the adapter in
     * mode 0.
     */
    inner class ChatListProvider : PageListAdapterProvider<MineBaseListItemModel> {

        override fun loadData(page: Int, listener: ListLoadListener) {
            loadChatList(page, listener)
        }

        override fun createAdapter(list: MutableList<MineBaseListItemModel>): BaseListAdapter<MineBaseListItemModel> {
            return ListAdapter(getContext(), list).apply {
                setMode(0)
            }
        }

    }

    companion object

}
