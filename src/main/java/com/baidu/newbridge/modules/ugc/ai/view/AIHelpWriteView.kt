/*
 * Switches a help-write control between idle and writing and shows the writing progress. Clicks go
 * to the host through actionListener; the host enters the writing state by calling the function it
 * is handed and leaves it through resetState. Progress comes from the application's shared view
 * model and is watched only once both setCountGlobal(true) and a lifecycle owner are given, in
 * either order. The request result reaches the caller through AiImageManager.generateCallback.
 */
package com.baidu.newbridge.modules.ugc.ai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel
import com.baidu.yuexia.R

/**
 * The "AI帮写" control of the image description. Idle it offers help-write (action 0); while a
 * help-write runs it shows its progress and offers cancel (action 1). The host decides what the
 * actions do and calls back into resetState when the writing ends.
 */
class AIHelpWriteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val linAiWrite: View
    private val linCancelAiWriting: View
    private val progressTv: TextView
    private var lifeOwner: LifecycleOwner? = null
    private var countGlobal = false
    /**
     * Idle or writing; only setWriting changes it, so the buttons, the progress text and
     * stateListener stay in step.
     */
    private var writing = false
    private var actionListener: ((Int, () -> Unit) -> Unit)? = null
    private var stateListener: ((Boolean) -> Unit)? = null
    private var requestCallback: ResponseCallback<AiGenerateModel>? = null

    /**
     * Values that arrive while idle, as after a cancel, are dropped so they cannot overwrite the
     * reset text.
     */
    private val progressObserver = Observer<Int> { value ->
        if (!writing || value == null) {
            return@Observer
        }
        // 100 and -1 are posted when the request ends; the result callback resets the view then.
        if (value in 0..99) {
            progressTv.text = context.getString(R.string.ugc_ai_writing_progress, value)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_ai_help_write, this, true)
        linAiWrite = findViewById(R.id.linAiWrite)
        linCancelAiWriting = findViewById(R.id.linCancelAiWriting)
        progressTv = findViewById(R.id.aiWritingProgressTv)
        linAiWrite.setOnClickListener {
            // The host gets a function instead of the view switching itself, so if the host starts
            // no request the view stays idle.
            actionListener?.invoke(0) {
                setWriting(true)
            }
        }
        linCancelAiWriting.setOnClickListener {
            // Cancel gets an empty function; the view goes idle only when the host calls
            // resetState.
            actionListener?.invoke(1) {}
        }
        resetState()
    }

    fun setLifeOwner(owner: LifecycleOwner) {
        lifeOwner = owner
        observeProgress()
    }

    /**
     * action gets 0 (write) or 1 (cancel) and a call that switches the view into the writing
     * state; stateListener hears when the writing state changes.
     */
    fun setActionListener(action: (Int, () -> Unit) -> Unit, stateListener: (Boolean) -> Unit) {
        this.actionListener = action
        this.stateListener = stateListener
    }

    /**
     * The result of the help-write request reaches callback through the image manager.
     */
    fun setAiHelpWriteRequestCallback(callback: ResponseCallback<AiGenerateModel?>) {
        val forward = object : ResponseCallback<AiGenerateModel>() {
            override fun onSuccess(data: AiGenerateModel?) {
                callback.onSuccess(data)
            }

            override fun onFail(errNo: Int, errMsg: String?) {
                callback.onFail(errNo, errMsg)
            }
        }
        requestCallback = forward
        AiImageManager.generateCallback = forward
    }

    /**
     * With true the progress shown is the app-wide help-write progress.
     */
    fun setCountGlobal(global: Boolean) {
        countGlobal = global
        observeProgress()
    }

    /**
     * True while a help-write is running: the description is still being written.
     */
    fun isDescriptionEmpty(): Boolean = writing

    fun resetState() {
        setWriting(false)
    }

    fun release() {
        progressLiveData().removeObserver(progressObserver)
        // Clears the manager's callback only if it is still this view's, so releasing an older
        // view does not unhook a newer one.
        if (AiImageManager.generateCallback === requestCallback) {
            AiImageManager.generateCallback = null
        }
        requestCallback = null
        lifeOwner = null
    }

    private fun setWriting(writing: Boolean) {
        val changed = this.writing != writing
        this.writing = writing
        linAiWrite.visibility = if (writing) View.GONE else View.VISIBLE
        linCancelAiWriting.visibility = if (writing) View.VISIBLE else View.GONE
        // Every call resets the progress text to 0, but stateListener hears only real changes, so
        // repeated resetState calls stay silent.
        progressTv.text = context.getString(R.string.ugc_ai_writing_progress, 0)
        if (changed) {
            stateListener?.invoke(writing)
        }
    }

    private fun observeProgress() {
        val owner = lifeOwner ?: return
        // Removing first keeps the observer registered once and stops watching when countGlobal
        // turns false. It also lets a new owner replace the old one, which LiveData refuses for an
        // observer still bound to another owner.
        progressLiveData().removeObserver(progressObserver)
        if (countGlobal) {
            progressLiveData().observe(owner, progressObserver)
        }
    }

    private fun progressLiveData() =
        (context.applicationContext as NewBridgeApplication).getSharedViewModel().getProgressValue()
}
