/*
 * Sets the title and adds a SystemMsgListFragment when the base activity builds its extra views;
 * retrying after an error only shows the content again.
 */
package com.baidu.newbridge.modules.notification.activity

import com.baidu.newbridge.SystemMsgListFragment
import com.baidu.newbridge.activity.common.LoadingBaseActivity

/**
 * Hosts the system message list; opened from the "系统通知" row of the message tab.
 */
class SystemMsgActivity : LoadingBaseActivity() {

    override fun getFragmentLayoutId(): Int = 0

    override fun initExtraViews() {
        setTitleText("系统通知")
        addFragment(SystemMsgListFragment())
    }

    override fun onErrorRetry() {
        showContent()
    }
}
