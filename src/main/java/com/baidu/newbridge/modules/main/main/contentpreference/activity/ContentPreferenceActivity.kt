/*
 * Hosts the content preference view and maps its listener to this screen's loading states: loaded
 * data shows the content, and an error shows the loading view with the message. A retry asks the
 * view to fetch the preference list again.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.activity

import com.baidu.newbridge.PreferenceListener
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListModel
import com.baidu.newbridge.modules.main.main.contentpreference.view.ContentPreferenceView
import com.baidu.newbridge.modules.usercenter.model.UserInfoModel
import com.baidu.yuexia.R

/**
 * 内容偏好编辑: route set/prefer with userInfoModel, from the profile editor. The view shows the
 * profile's sex and tags over the server's tags; its submit returns the edited model as JSON in
 * "userInfo" and saves nothing itself.
 */
class ContentPreferenceActivity : LoadingBaseActivity() {

    private lateinit var preferenceView: ContentPreferenceView

    override fun getFragmentLayoutId() = R.layout.activity_content_preference

    override fun initExtraViews() {
        setTitleText(getString(R.string.tabs_preference_title))
        preferenceView = findViewById(R.id.contentPreferenceView)
        // Without a userInfoModel parameter, the view gets no profile to start from.
        getObjectParam("userInfoModel", UserInfoModel::class.java)?.let { preferenceView.setUserInfo(it) }
        preferenceView.listener = object : PreferenceListener {
            override fun onLoading() = hideLoading()

            override fun onLoaded(data: PreferenceListModel) = showContent()

            // A failure reaches the loading view only through its message; the code is dropped.
            override fun onError(code: Int, msg: String?) = showLoading(msg)

            override fun onSaved() {}
        }
    }

    override fun onErrorRetry() {
        preferenceView.getPreferenceList()
    }
}
