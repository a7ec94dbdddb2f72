/*
 * A thin wrapper around ClipboardUtils.copy, so null text becomes an empty clip; the toast follows
 * only when showToast is true.
 */
package com.baidu.newbridge

import android.content.Context

/**
 * 复制文字到剪贴板，可选提示“复制成功”
 */
class ClipboardHelper {
    companion object {
        @JvmStatic
        fun copyText(context: Context, text: String?, showToast: Boolean) {
            ClipboardUtils.copy(context, text)
            if (showToast) {
                ToastUtil.showToast("复制成功")
            }
        }
    }
}
