/*
 * Every setter stores its value and then calls bind, which copies all stored values onto the
 * views. The setters can therefore be called in any order, before or after show. onCreate inflates
 * the layout and binds once, so values set before creation are applied at that point. The cancel
 * and confirm texts start with default labels.
 */
package com.baidu.newbridge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baidu.yuexia.R

/**
 * A dialog with a title, a message and two buttons: cancel on the left, confirm on the right.
 * Both buttons only report to the DialogButtonListener; closing is left to it.
 */
class CommonDialog(context: Context) : Dialog(context) {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var confirmText: CharSequence = "确定"
    private var cancelText: CharSequence = "取消"
    private var buttonListener: DialogButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        // The window's own background is made transparent, so only the layout's drawn shape is
        // visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        bind()
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title
        bind()
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        bind()
    }

    fun setConfirmText(text: CharSequence) {
        confirmText = text
        bind()
    }

    fun setCancelText(text: CharSequence) {
        cancelText = text
        bind()
    }

    fun setButtonListener(listener: DialogButtonListener?) {
        // The click lambdas read buttonListener when a tap happens, so a listener set after
        // binding still receives the taps without another bind.
        buttonListener = listener
    }

    private fun bind() {
        // If the layout has not been set yet, the title view is not found; bind then returns early
        // and leaves the stored values for onCreate to apply.
        val titleTv = findViewById<TextView>(R.id.dialogTitleTv) ?: return
        titleTv.text = title
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        titleTv.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.dialogMessageTv).text = message
        val confirmTv = findViewById<TextView>(R.id.dialogConfirmTv)
        confirmTv.text = confirmText
        confirmTv.setOnClickListener { buttonListener?.onConfirm(it) }
        val cancelTv = findViewById<TextView>(R.id.dialogCancelTv)
        cancelTv.text = cancelText
        cancelTv.setOnClickListener { buttonListener?.onCancel(it) }
    }
}
