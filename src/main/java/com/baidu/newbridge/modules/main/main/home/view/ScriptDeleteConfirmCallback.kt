/*
 * Runs once a script delete is confirmed. It first calls onDeleteSuccess. When the ScriptView sits
 * in a view pager, it turns to the next page for its agentId. Otherwise it sets the delete flag on
 * a ScriptDetailActivity host and goes back. In both cases it then sends the confirm event with
 * the view's trace map.
 */
package com.baidu.newbridge.modules.main.main.home.view

import com.baidu.newbridge.DeleteDialogUtils
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.modules.main.main.mine.model.WorksDeleteModel
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity

class ScriptDeleteConfirmCallback(
    private val onDeleteSuccess: () -> Unit,
    private val scriptView: ScriptView,
) : DeleteDialogUtils.DeleteConfirmListener {

    override fun onConfirm(nowData: WorksDeleteModel?) {
        onDeleteSuccess.invoke()
        if (scriptView.viewPagerOf() != null) {
            scriptView.onTurnNextListener?.onTurnNext(scriptView.agentId)
        } else {
            (scriptView.context as? ScriptDetailActivity)?.setDeleteFlag(true)
            scriptView.goBack()
        }
        StatisticsUtil.sendEvent("aitheatre_chat", "script_delete_confirm", scriptView.traceMapOf())
    }

}
