/*
 * Only one check runs at a time: each check cancels the one before it, and the released flag drops
 * answers that arrive after release(). Results reach the optional SimpleAnimatorCallback as a
 * start, then either finished or failed. A found update goes to a single ConfirmDialog2, and
 * closing that dialog calls next(). The source, or else the page, tells the backend where the
 * check was made.
 */
package com.baidu.newbridge

import android.content.Intent
import android.net.Uri
import com.baidu.newbridge.activity.BaseFragActivity

/**
 * Checks the backend for a newer app version and offers it in a dialog. On the settings page the
 * user asks for the check (checkUpdate(true): errors and "up to date" are shown); as a step of the
 * home dialog queue it checks quietly and the step ends when its dialog closes, or at once when
 * there is nothing to offer.
 */
class UpdateManager(private val activity: BaseFragActivity) : BaseDialog() {
    private var page: String? = null
    /**
     * Sent as the check's source; when it is null, page is sent instead.
     */
    private var source: String? = null
    private var callback: SimpleAnimatorCallback? = null
    /**
     * Handle of the check in flight; it is cancelled before a new check starts and on release().
     */
    private var request: RequestHandle? = null
    private var updateDialog: ConfirmDialog2? = null
    /**
     * Set by release(); answers that arrive later are ignored, so no toast, callback or dialog
     * follows on a closed page.
     */
    private var released = false

    fun setPage(page: String?) {
        this.page = page
    }

    fun setSource(source: String?) {
        this.source = source
    }

    fun setCallback(callback: SimpleAnimatorCallback?) {
        this.callback = callback
    }

    /**
     * As a queue step the check runs quietly. When no dialog is shown (no update or a failed
     * request), the step ends at once through next(); otherwise the dialog's dismiss listener ends
     * it.
     */
    override fun showDialog() {
        check(false) { shown ->
            if (!shown) {
                next()
            }
        }
    }

    /**
     * manual is also passed on as the request's showErrors, so only a check the user asked for
     * shows request errors and the up-to-date toast; the result is not handed back to the caller.
     */
    fun checkUpdate(manual: Boolean) {
        check(manual) {}
    }

    /**
     * onDone(true) when the update dialog was shown (the step then ends when it closes).
     */
    private fun check(manual: Boolean, onDone: (Boolean) -> Unit) {
        callback?.onCheckStart()
        // An earlier check still in flight is cancelled before this one replaces its handle.
        request?.cancel()
        // source takes priority over page; when both are null, a null source is sent.
        request = UpdateRequest(activity).checkUpdate(AppVersion.versionName(), source ?: page, manual,
            object : ResponseCallback<UpdateModel?>() {
                override fun onSuccess(data: UpdateModel?) {
                    if (released) {
                        return
                    }
                    // A null answer counts as no update; hasUpdate can only be true when data is
                    // non-null, so data!! below cannot throw.
                    val hasUpdate = data != null && data.hasUpdate()
                    callback?.onCheckFinished(hasUpdate)
                    if (hasUpdate) {
                        showUpdateDialog(data!!)
                        onDone(true)
                    } else {
                        if (manual) {
                            ToastUtil.showToast("已是最新版本")
                        }
                        onDone(false)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (released) {
                        return
                    }
                    callback?.onCheckFailed()
                    // A failure ends a queue step the same way as no update. The request was asked
                    // to show its own errors only when the check was manual.
                    onDone(false)
                }
            })
    }

    /**
     * A forced update can be neither skipped nor cancelled.
     */
    private fun showUpdateDialog(model: UpdateModel) {
        // A finishing activity gets no dialog, and the step ends here at once. check still passes
        // true to onDone, so next() runs only once.
        if (activity.isFinishing) {
            next()
            return
        }
        val dialog = ConfirmDialog2(activity)
        // A null version leaves the title without a version name.
        dialog.setTitle("发现新版本" + (model.version ?: ""))
        dialog.setMessage(model.desc)
        // Only an optional update gets the button that skips it.
        if (!model.isForce) {
            dialog.setNegativeButton("暂不更新", null)
        }
        dialog.setPositiveButton("立即更新") { _, _ -> openDownload(model.url) }
        // A forced update is not cancelable, so the back key does not close the dialog.
        dialog.setCancelable(!model.isForce)
        // The queue step ends whenever the dialog closes, whatever way it was closed.
        dialog.setOnDismissListener { next() }
        updateDialog = dialog
        dialog.show()
    }

    private fun openDownload(url: String?) {
        // With no address, nothing opens and no toast is shown.
        if (url.isNullOrEmpty()) {
            return
        }
        // When no app can open the address, startActivity throws, and the user sees a toast
        // instead of a crash.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            ToastUtil.showToast("无法打开下载地址")
        }
    }

    fun release() {
        // released is set before the cancel, so an answer that still arrives is dropped.
        released = true
        request?.cancel()
        updateDialog?.dismiss()
    }
}
