/*
 * Shows one button whose label reads from RephraseCache, either for the message key or across all
 * messages, capped at MAX_COUNT. The host wires it with setCallbacks and setId, and optionally
 * setCountGlobal and setLifeOwner. Taps go out through callback, and changes of the generating
 * state go out through loadingCallback. The host ends a round with reset or onGenerateSuccess.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.baidu.newbridge.RephraseCache
import com.baidu.yuexia.R

/**
 * The "AI 帮写" button of the rewrite screen. A tap asks the host to generate (type 0, with a
 * start function the host calls when the request goes ahead); a tap while generating asks it to
 * cancel (type 1). The label counts the texts generated for the message, of MAX_COUNT.
 */
class AIRewriteView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Label and loading view are looked up once in init, after the layout is inflated.
     */
    private val labelTv: TextView
    private val loadingView: View
    private var key: String = ""
    private var countGlobal = false
    private var generating = false
    /**
     * The Int is the action type. The function is the start hook the host runs if the request goes
     * ahead.
     */
    private var callback: ((Int, () -> Unit) -> Unit)? = null
    private var loadingCallback: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_ai_rewrite, this, true)
        labelTv = findViewById(R.id.aiRewriteTv)
        loadingView = findViewById(R.id.aiRewriteLoading)
        // The view enters the generating state only when the host calls the start hook, so a host
        // that declines leaves it idle. A cancel tap passes an empty hook.
        setOnClickListener {
            if (generating) {
                callback?.invoke(1) {}
            } else {
                callback?.invoke(0) { setGenerating(true) }
            }
        }
        updateLabel()
    }

    /**
     * The message the generated texts belong to ("agentId-msgId").
     */
    fun setId(id: String) {
        key = id
        updateLabel()
    }

    /**
     * Ends generating when the screen is destroyed.
     */
    fun setLifeOwner(owner: LifecycleOwner) {
        // On destroy the flag is cleared directly rather than through setGenerating, so the views
        // and loadingCallback are left as they are and later taps invoke nothing.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                generating = false
                callback = null
                loadingCallback = null
            }
        })
    }

    fun setCallbacks(callback: (Int, () -> Unit) -> Unit, loadingCallback: (Boolean) -> Unit) {
        this.callback = callback
        this.loadingCallback = loadingCallback
    }

    /**
     * Global counts add up the texts generated for every message instead of this one.
     */
    fun setCountGlobal(global: Boolean) {
        countGlobal = global
        updateLabel()
    }

    fun reset() {
        setGenerating(false)
        updateLabel()
    }

    fun onGenerateSuccess() {
        setGenerating(false)
        updateLabel()
    }

    /**
     * The early return keeps loadingCallback from firing twice for the same state.
     */
    private fun setGenerating(value: Boolean) {
        if (generating == value) {
            return
        }
        generating = value
        loadingView.visibility = if (value) VISIBLE else GONE
        labelTv.alpha = if (value) 0.6f else 1f
        loadingCallback?.invoke(value)
    }

    /**
     * The text is set only here, so a change of generating shows once reset, onGenerateSuccess,
     * setId or setCountGlobal runs. For example, a count of 3 shows "AI帮写 2/2".
     */
    private fun updateLabel() {
        val used = if (countGlobal) RephraseCache.totalCount() else RephraseCache.getCount(key)
        labelTv.text = if (generating) "生成中，点击取消" else "AI帮写 ${minOf(used, MAX_COUNT)}/$MAX_COUNT"
    }

    companion object {
        const val MAX_COUNT = 2
    }
}
