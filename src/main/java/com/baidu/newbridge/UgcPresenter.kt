/*
 * Connects a UgcView to a UgcModel built from the view's context. Each method starts one model
 * request, toggles the view's loading state where it has one, and routes the callback outcome back
 * to the view. On failure, generateAi, publish, saveDraft and updateDraft first run
 * ResponseCallback's own onFail, while loadDraft replaces it with its own handling.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.ugc.create.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.create.model.UGCDraftModel
import com.baidu.newbridge.modules.ugc.create.model.UGCPublishModel
import com.baidu.newbridge.modules.ugc.create.model.UGCUpdateModel
import com.baidu.newbridge.modules.ugc.create.request.param.UGCCreateParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCPublishParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCUpdateParam

class UgcPresenter (private val ugcView: UgcView) {
    /**
     * Built once from the view's context when the presenter is constructed, so the view must
     * already supply a context at that point.
     */
    private val ugcModel = UgcModel(ugcView.getViewContext())

    fun generateAi(
        type: String,
        prompt: String?,
        style: String?,
        size: String?,
        ratio: String?,
        extra: String?
    ): RequestHandle {
        // Loading is shown before the request starts and both callbacks hide it, so neither
        // outcome leaves it on screen.
        ugcView.showGenerateLoading()
        return ugcModel.generateAi(
            type,
            prompt,
            style,
            size,
            ratio,
            extra,
            object : ResponseCallback<AiGenerateModel>() {
                override fun onSuccess(data: AiGenerateModel?) {
                    ugcView.onSuccess(data)
                    ugcView.hideGenerateLoading()
                }

                override fun onFail(errNo: Int, errMsg: String?) {
                    super.onFail(errNo, errMsg)
                    ugcView.hideGenerateLoading()
                }
            }
        )
    }

    /**
     * No loading view is shown for saving; on success the toast appears before onDraftSaved, and
     * the onFail override only defers to the base class.
     */
    fun saveDraft(request: UGCCreateParam) {
        ugcModel.saveDraft(
            request,
            object : ResponseCallback<Void?>() {
                override fun onSuccess(data: Void?) {
                    ToastUtil.show("草稿保存成功")
                    ugcView.onDraftSaved()
                }

                override fun onFail(errNo: Int, errMsg: String?) {
                    super.onFail(errNo, errMsg)
                }
            }
        )
    }

    fun loadDraft(draftId: Long) {
        ugcView.showLoading()
        ugcModel.loadDraft(
            draftId,
            object : ResponseCallback<UGCDraftModel?>() {
                override fun onSuccess(data: UGCDraftModel?) {
                    // A null draft counts as a failure: after the toast, onFail(-1, "服务异常") takes
                    // the else branch, so showError gets the same text and the toast shows it
                    // again.
                    if (data == null) {
                        ToastUtil.show("服务异常")
                        onFail(-1, "服务异常")
                    } else {
                        ugcView.onSuccess(data)
                        ugcView.hideLoading()
                    }
                }

                override fun onFail(errNo: Int, errMsg: String?) {
                    // Error 10102 goes to onDraftNotFound instead of showError, and this override
                    // never calls super, so ResponseCallback's own failure handling does not run
                    // for loadDraft.
                    if (errNo == 10102) {
                        ugcView.onDraftNotFound()
                    } else {
                        ugcView.showError(errMsg)
                        ToastUtil.show(errMsg)
                    }
                }
            }
        )
    }

    fun publish(request: UGCPublishParam) {
        ugcView.showPublishLoadingView()
        ugcModel.publish(
            request,
            object : ResponseCallback<UGCPublishModel?>() {
                override fun onSuccess(data: UGCPublishModel?) {
                    ugcView.onSuccess(data)
                    // Only success passes true; the failure path calls hidePublishLoadingView with
                    // no argument.
                    ugcView.hidePublishLoadingView(true)
                }

                override fun onFail(errNo: Int, errMsg: String?) {
                    super.onFail(errNo, errMsg)
                    ugcView.hidePublishLoadingView()
                }
            }
        )
    }

    fun updateDraft(request: UGCUpdateParam) {
        ugcModel.updateDraft(
            request,
            object : ResponseCallback<UGCUpdateModel?>() {
                override fun onSuccess(data: UGCUpdateModel?) {
                    // A successful update shows its own toast but reports through onDraftSaved,
                    // the same view callback that saveDraft uses.
                    ToastUtil.show("草稿更新成功")
                    ugcView.onDraftSaved()
                }

                override fun onFail(errNo: Int, errMsg: String?) {
                    super.onFail(errNo, errMsg)
                }
            }
        )
    }
}
