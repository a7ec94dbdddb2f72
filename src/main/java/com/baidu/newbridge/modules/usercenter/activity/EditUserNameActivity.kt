/*
 * Edits only the name of a profile passed in as a parameter and hands the whole model back, so
 * every other field returns as it came.
 */
package com.baidu.newbridge.modules.usercenter.activity

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.baidu.newbridge.JsonUtils
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.usercenter.model.UserInfoModel
import com.baidu.yuexia.R

/**
 * 修改昵称: route userCenter/editUserName with userInfo. Done returns the whole model with the new
 * name as JSON in "userInfo"; EditUserInfoActivity checks and saves it.
 */
class EditUserNameActivity : LoadingBaseActivity() {

    override fun getFragmentLayoutId() = R.layout.activity_edit_user_name

    override fun initExtraViews() {
        setTitleText(getString(R.string.user_edit_name))
        setTitleBarBackground(R.color._f5f6fa)
        // When getObjectParam gives null, a blank UserInfoModel is edited, so Done still returns a
        // model.
        val userInfo = getObjectParam("userInfo", UserInfoModel::class.java) ?: UserInfoModel()
        val nameEdit = findViewById<EditText>(R.id.etName)
        nameEdit.setText(userInfo.name)
        findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // Only trimmed; an all-space name comes back empty, since no check is made here.
            userInfo.name = nameEdit.text.toString().trim()
            setResult(RESULT_OK, Intent().putExtra("userInfo", JsonUtils.toJson(userInfo)))
            finish()
        }
    }

    /**
     * Nothing is loaded here, so a retry just shows the content.
     */
    override fun onErrorRetry() {
        showContent()
    }
}
