/*
 * Registers the push-switch protocol once when the class is loaded, and updateSwitch sends the
 * type with a 0/1 status. The PreferenceSwitchStatusModel cached in ServiceManager is changed in
 * place only on success, so a failed request leaves the cached switch as it was.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchStatusModel
import com.baidu.newbridge.modules.main.main.set.request.param.PushSwitchParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Turns one kind of push on or off on the server. The cached switch status is updated once the
 * server has taken it.
 */
class PushSettingApi(context: Context?) : BaseNetRequest(context) {

    companion object {
        init {
            ProtocolRegistry.addProtocol(
                "推送设置",
                PushSwitchParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/setpushswitch"),
                Void::class.java
            )
        }
    }

    fun updateSwitch(type: Int, open: Boolean) {
        val param = PushSwitchParam()
        param.type = type
        // open becomes 1 and closed becomes 0, and the same value is later written into the cache.
        param.switchStatus = if (open) 1 else 0
        executeRequest(param, false, object : ResponseCallback<Void?>() {
            override fun onSuccess(data: Void?) {
                val status = ServiceManager.getInstance().getData(PreferenceSwitchStatusModel::class.java)
                // Nothing is updated when no status model is cached.
                if (status is PreferenceSwitchStatusModel) {
                    val value = param.switchStatus
                    // Type 1 sets likePush and 6 sets focusPush; a type outside 1 to 6 changes
                    // nothing in the cache.
                    when (type) {
                        1 -> status.likePush = value
                        2 -> status.chatPush = value
                        3 -> status.auditPush = value
                        4 -> status.activityPush = value
                        5 -> status.activePush = value
                        6 -> status.focusPush = value
                    }
                }
            }
        })
    }
}
