/*
 * Shows system notifications as a paged, pull-to-refresh list. initView builds the request and
 * styles the list, and initList then attaches a data source whose loads go through requestPage, so
 * initView must set the lateinit fields first. Paging uses a server cursor: page 1 clears
 * pageBase, and each success stores model.base for the next page. Results go to the list callback
 * and are mirrored to the optional listener. Resuming the page logs a tracking event.
 */
package com.baidu.newbridge

import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.event.RefreshUnreadMsgEvent
import com.baidu.newbridge.modules.notification.model.NotificationItemModel
import com.baidu.newbridge.modules.notification.model.NotificationListModel
import com.baidu.newbridge.view.list.YXPageListView
import com.baidu.yuexia.R

/**
 * 消息-系统消息
 *
 */
class SystemMsgListFragment : com.baidu.newbridge.PageLifecycle() {

    private lateinit var listView: YXPageListView
    private lateinit var request: NotificationRequest
    private var pageBase: String? = null
    /**
     * False until the first successful load. After that, every page-1 result is flagged fresh, so
     * the initial load is not marked but later refreshes are.
     */
    var isFresh = false
    var listener: PageDataCallback? = null

    override fun initView(baseFragActivity: BaseFragActivity) {
        request = NotificationRequest(baseFragActivity)
        listView = findView(R.id.listView) as YXPageListView
        listView.setDefaultNotMoreMsg("没有更多消息了")
        listView.setPageLoadingViewBg(R.color._F4F4F4)
        listView.setCustomerRefreshLottieRes("lottie/push-loading-grey.json")
        listView.setEmptyImage(
            R.drawable.icon_loading_empty_notification,
            DensityUtil2.dp2px(78f),
            DensityUtil2.dp2px(78f)
        )
        listView.setEmpty("", "这里空空如也，快去探索其他功能吧~")
    }

    override fun initList() {
        listView.setPageListAdapter(NotificationAdapterCallback())
        listView.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.view_system_msg_list
    }

    private inner class NotificationAdapterCallback : PageListDataSource<NotificationItemModel> {
        override fun onRefresh(page: Int, callback: PageDataCallback) {
            requestPage(page, callback)
        }

        override fun createAdapter(list: MutableList<NotificationItemModel>): BaseListAdapter<NotificationItemModel> {
            return NotificationListAdapter(pageContext, list)
        }
    }

    private fun requestPage(page: Int, callback: PageDataCallback) {
        // Only the cursor is sent, not the page number; clearing it makes page 1 start from the
        // beginning.
        if (page == 1) {
            pageBase = null
        }
        request.loadSystemNotifications(pageBase, object : ResponseCallback<NotificationListModel>() {
            override fun onSuccess(model: NotificationListModel?) {
                if (model == null) {
                    // A null model is reported as a failure to both callback and listener, and
                    // listener.onSuccess below is then still called with null.
                    onFail(-1, "服务异常")
                } else {
                    if (isFresh && page == 1) {
                        model.isFresh = true
                    }
                    isFresh = true
                    pageBase = model.base
                    callback.onSuccess(model)
                    if (page == 1) {
                        // Each successful first-page load posts an event so subscribers refresh
                        // their unread-message state.
                        EventBusHelper.getInstance().post(RefreshUnreadMsgEvent())
                    }
                }
                listener?.onSuccess(model)
            }

            override fun onFail(i: Int, s: String) {
                super.onFail(i, s)
                callback.onFail(i, s)
                listener?.onFail(i, s)
            }
        })
    }

    override fun onPageResume() {
        super.onPageResume()

        StatisticsUtil.trackEvent(
            "sys_notice_list",
            buildParams()
        )
    }

    private fun buildParams(): HashMap<String, Any> {
        val paramMap = HashMap<String, Any>()
        paramMap["sys_notice_type"] = "1"
        return paramMap
    }
}
