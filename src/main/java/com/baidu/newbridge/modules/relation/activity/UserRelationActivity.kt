/*
 * Reads the tab parameter once to pick fans or follows, then wires a FollowRequest, the header and
 * a paged list. The list calls loadPageData for each page, page 1 also rebinds the header, and
 * each row's follow button reports changes back to the header's count. The order array is shared
 * by reference with the header, so a flip there changes the order of the next request, and the
 * header's callback calls listView.start() again.
 */
package com.baidu.newbridge.modules.relation.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.ListDataAdapter
import com.baidu.newbridge.PageDataCallback
import com.baidu.newbridge.PageListAdapter
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.relation.model.FollowItemModel
import com.baidu.newbridge.modules.relation.model.FollowListModel
import com.baidu.newbridge.modules.relation.request.FollowRequest
import com.baidu.newbridge.modules.relation.view.FollowButtonView
import com.baidu.newbridge.modules.relation.view.UserRelationHeadView
import com.baidu.newbridge.view.list.YXPageListView
import com.baidu.yuexia.R

/**
 * 关注、粉丝列表: route userCenter/relationList, tab "fans" for the fans. The signed-in user's
 * list, paged, under its count and (follows only) the order toggle; a row opens that user's page.
 */
class UserRelationActivity : LoadingBaseActivity() {

    /** true: latest first; the header flips it in place. */
    private val order = booleanArrayOf(true)

    override fun getFragmentLayoutId(): Int = R.layout.activity_user_relation

    override fun initExtraViews() {
        // Any other tab value, including a missing one, gives the follows list.
        val fans = getStringParam("tab") == "fans"
        setTitleText(if (fans) "粉丝" else "关注")
        val request = FollowRequest(this)
        val headView = findViewById<UserRelationHeadView>(R.id.relationHeadView)
        val listView = findViewById<YXPageListView>(R.id.listView)
        // Bound with null data first so the header shows before page 1 arrives, and given the same
        // order array that requests read later.
        headView.bindData(null, order, fans)
        // The header learns whether a page is loading through this lambda, which is evaluated each
        // time it is called.
        headView.setListLoadingCallback { listView.isDataLoading }
        headView.setOrderChangeCallback { listView.start() }
        listView.setEmpty("", if (fans) "还没有粉丝~" else "还没有关注~")
        listView.setPageListAdapter(object : PageListAdapter<FollowItemModel> {
            override fun createAdapter(list: MutableList<FollowItemModel>): ListDataAdapter<FollowItemModel> {
                return RowAdapter(list, headView, fans)
            }

            override fun loadPageData(page: Int, callback: PageDataCallback) {
                // order[0] is read when each page is requested, so a flip affects only pages
                // requested after it.
                request.getFollowList(fans, order[0], page, object : ResponseCallback<FollowListModel>() {
                    override fun onSuccess(data: FollowListModel?) {
                        // Page 1 rebinds the header, with data possibly null, so a reload after an
                        // order flip refreshes the count; later pages leave the header unchanged.
                        if (page == 1) {
                            headView.bindData(data, order, fans)
                        }
                        callback.onSuccess(data)
                    }

                    override fun onFail(errno: Int, errmsg: String?) {
                        callback.onFail(errno, errmsg)
                    }
                })
            }
        })
        listView.start()
    }

    override fun onErrorRetry() {
        // Only shows the content again; nothing is reloaded here.
        showContent()
    }

    private class RowAdapter(
        list: MutableList<FollowItemModel>,
        private val headView: UserRelationHeadView,
        private val fans: Boolean
    ) : ListDataAdapter<FollowItemModel>(list) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when given. Every view and listener is set again on each call, so
            // a recycled row shows only this item.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_user_relation, parent, false)
            val item = dataList[position]
            view.findViewById<AImageView>(R.id.headIv).setImageURI(item.avatar)
            view.findViewById<TextView>(R.id.nameTv).text = item.name
            val followView = view.findViewById<FollowButtonView>(R.id.followView)
            // Only deleted == 1 is passed as true; any other value counts as not deleted.
            followView.bindData(item.yid, item.relationState, item.deleted == 1)
            // The state is written back into the item so a later rebind shows it, and the yid
            // check keeps a report about another user from changing this item.
            followView.setStateChangeCallback { state, byThisView, yid ->
                if (yid == item.yid) item.relationState = state
                // a follow or unfollow made here changes the count of my follows
                if (byThisView && !fans) {
                    // For example, with 10 shown on the follows list, an unfollow here makes 9 and
                    // a follow makes 11. Changes not made by this view, and any on the fans list,
                    // leave the count alone.
                    headView.updateCount(if (FollowButtonView.isFollowingState(state)) 1 else -1)
                }
            }
            // Opens the other user's page with yid as a string, plus the name and avatar as stored
            // in the item.
            view.setOnClickListener {
                val request = RouteRequest("userCenter")
                request.page = "other"
                request.addParams("yid", item.yid.toString())
                request.addParams("yname", item.name)
                request.addParams("yicon", item.avatar)
                ActivityLauncher.start(parent.context, request)
            }
            return view
        }
    }
}
