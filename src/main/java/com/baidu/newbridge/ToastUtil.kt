/*
 * Sends every toast through one method: the other names, and the resource id forms once their
 * string is resolved, all end in showToast(String).
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

/**
 * 短时 Toast；空文字不显示，可在任意线程调用
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showToast(text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        // On the main thread the toast shows at once; any other thread posts it to the main
        // looper, as a toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show() }
        }
    }

    @JvmStatic
    fun showToast(resId: Int) {
        // getString throws for an id missing from the resources, before the empty check is
        // reached.
        showToast(AppContext.get().getString(resId))
    }

    @JvmStatic
    fun showToastRes(resId: Int) {
        showToast(resId)
    }

    @JvmStatic
    fun show(text: String?) {
        showToast(text)
    }

    @JvmStatic
    fun showMessage(text: String?) {
        showToast(text)
    }

    @JvmStatic
    fun showTipToast(text: String?) {
        showToast(text)
    }

    @JvmStatic
    fun showSuccess(text: String?) {
        showToast(text)
    }

    @JvmStatic
    fun showSuccessToast(text: String?) {
        showToast(text)
    }
}
