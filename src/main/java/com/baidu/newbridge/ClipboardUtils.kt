/*
 * Reads, writes and clears the system clipboard. Each method first looks up the ClipboardManager,
 * and quietly does nothing, or returns null, when the service is not available.
 */
package com.baidu.newbridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build

/**
 * 系统剪贴板读写
 */
object ClipboardUtils {
    @JvmStatic
    fun copy(context: Context, text: String?) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // Null text is stored as an empty string, so the clip always holds one plain-text item.
        manager.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /**
     * 剪贴板第一条内容，剪贴板为空时为 null
     */
    @JvmStatic
    fun read(context: Context): ClipboardData? {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = manager.primaryClip
        if (clip == null || clip.itemCount == 0) {
            return null
        }
        // coerceToText turns a non-text item, such as a URI, into text; only the first item of the
        // clip is read.
        val text = clip.getItemAt(0).coerceToText(context)?.toString()
        return ClipboardData(text)
    }

    @JvmStatic
    fun clear(context: Context) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // clearPrimaryClip exists only from API 28; older versions overwrite the clip with an
        // empty one instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.clearPrimaryClip()
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }
}
