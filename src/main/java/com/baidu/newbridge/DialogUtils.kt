/*
 * Builds and shows a titled two-button ConfirmDialog2 that sends each button to a caller lambda;
 * the overwrite variant supplies a fixed message.
 */
package com.baidu.newbridge

import android.content.Context

/**
 * Confirm dialogs asked before generated text replaces what the user typed.
 */
object DialogUtils {

    @JvmStatic
    fun showOverwriteConfirm(context: Context, onConfirm: () -> Unit) {
        // Cancel is a no-op here, so only the confirm button runs the caller's action.
        showConfirmDialog(context, onConfirm, {}, "将清空已填写的内容，替换为生成内容")
    }

    @JvmStatic
    fun showConfirmDialog(context: Context, onConfirm: () -> Unit, onCancel: () -> Unit, message: String) {
        val dialog = ConfirmDialog2(context)
        dialog.setTitle("提示")
        dialog.setMessage(message)
        dialog.setNegativeButton("取消") { _, _ -> onCancel() }
        dialog.setPositiveButton("确定") { _, _ -> onConfirm() }
        dialog.show()
    }
}
