/*
 * Shows a confirm dialog and sends the delete request through MineNumRequest only when the delete
 * button is tapped. A success shows a toast and passes the response model on. A failure shows the
 * server message, or a fixed retry hint when that message is null or empty.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.main.main.mine.model.WorksDeleteModel

/**
 * Asks before deleting a work, then deletes it through the backend; onDeleted runs only when the
 * delete succeeded.
 */
class DeleteDialogUtils {

    /**
     * Told when a work was deleted.
     */
    interface DeleteConfirmListener {
        fun onConfirm(nowData: WorksDeleteModel?)

        /**
         * The default delegates to onConfirm, so an implementer only needs onConfirm.
         */
        fun onDelete(data: WorksDeleteModel?) {
            onConfirm(data)
        }
    }

    /**
     * type and latestDraft are sent with the delete request as they are.
     */
    fun show(context: Context, type: Int, agentId: String, latestDraft: Int, onDeleted: (WorksDeleteModel?) -> Unit) {
        val dialog = ConfirmDialog2(context)
        dialog.setTitle("确定删除该作品？")
        dialog.setMessage("删除后将无法恢复")
        dialog.setNegativeButton("取消", null)
        dialog.setPositiveButton("删除") { _, _ ->
            MineNumRequest(context).deleteWorks(agentId, type, latestDraft, object : ResponseCallback<WorksDeleteModel?>() {
                override fun onSuccess(data: WorksDeleteModel?) {
                    ToastUtil.showToast("删除成功")
                    onDeleted(data)
                }

                override fun onFail(code: Int, msg: String?) {
                    ToastUtil.showToast(if (msg.isNullOrEmpty()) "删除失败，请稍后重试" else msg)
                }
            })
        }
        dialog.show()
    }
}
