/*
 * Hosts one WorksListView in draft mode and reloads it whenever a RefreshDraftListEvent arrives on
 * the event bus; the bus registration spans initExtraViews to onDestroy.
 */
package com.baidu.newbridge.modules.ugc.draft.activity

import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.mine.view.WorksListView
import com.baidu.newbridge.modules.ugc.create.event.RefreshDraftListEvent
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode

/**
 * 草稿箱：当前用户的草稿，行与我的页作品列表相同，点一行在创建页打开该草稿；从我的页作品列表的
 * 草稿箱行进入。
 */
class UgcDraftActivity : LoadingBaseActivity() {

    private lateinit var listView: WorksListView

    override fun getFragmentLayoutId() = R.layout.activity_ugc_draft

    override fun initExtraViews() {
        setTitleText("草稿箱")
        EventBusHelper.getDefault().register(this)
        listView = findViewById(R.id.worksPageListView)
        listView.workListType = WorksListView.TYPE_DRAFT
        listView.loadData(false)
    }

    /**
     * Retrying only shows the content again; loadData is not called.
     */
    override fun onErrorRetry() {
        showContent()
    }

    /** 创建页保存或发布草稿后重新加载。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceiver(event: Any?) {
        // The subscriber takes any event, so every other event type posted on the bus is ignored
        // here.
        if (event is RefreshDraftListEvent) {
            listView.loadData(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.getDefault().unregister(this)
    }
}
