/*
 * Both calls go through one PreferenceRequest and report to the view. Loaded status is cached in
 * ServiceManager, after which the view shows its content and gets onSuccess. A change to the
 * recommendation switch updates the cached status in place.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchModel
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchStatusModel

/**
 * The settings screens' switches: loads the switch status (kept in ServiceManager for the other
 * screens) and sets the personal recommendation switch. Loaded switches show the screen's content
 * and go to its onSuccess, and failures to its onError.
 */
class NotificationSettingPresenter(private val view: ErrorCallback) {
    private val request = PreferenceRequest(view as? Context)

    fun loadSwitchStatus() {
        request.fetchSwitchStatus(object : ResponseCallback<PreferenceSwitchStatusModel>() {
            override fun onSuccess(data: PreferenceSwitchStatusModel?) {
                // An empty answer is treated as a failure with code -1 and an empty message.
                if (data == null) {
                    view.onError(-1, "")
                    return
                }
                // The status is cached before the view is told, so anything the view triggers
                // reads the new status.
                ServiceManager.getInstance().put(data)
                (view as? BaseCallback)?.showContent()
                view.onSuccess(data)
            }

            override fun onFail(code: Int, msg: String?) {
                view.onError(code, msg ?: "")
            }
        })
    }

    fun updateRecommendSwitch(recommendSwitch: Int) {
        request.setRecommendSwitch(recommendSwitch, object : ResponseCallback<PreferenceSwitchModel>() {
            override fun onSuccess(data: PreferenceSwitchModel?) {
                val status = ServiceManager.getInstance().getData(PreferenceSwitchStatusModel::class.java)
                // Only a status that is already cached is patched; if none was loaded, nothing is
                // stored.
                if (status is PreferenceSwitchStatusModel) {
                    status.recommendSwitch = recommendSwitch
                }
                view.onSuccess(data)
            }

            override fun onFail(code: Int, msg: String?) {
                // A null message becomes an empty string, so the view always gets non-null text.
                view.onError(code, msg ?: "")
            }
        })
    }
}
