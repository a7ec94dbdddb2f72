/*
 * Each show() inflates a new layout and Dialog and keeps that dialog for isShowing(). The
 * callbacks are read only when a button is tapped, so a listener set after show() still applies to
 * the next tap.
 */
package com.baidu.newbridge

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.yuexia.R

/**
 * The action sheet of a work: share, pin or unpin, edit and delete, shown at the bottom of the
 * screen. Share and pin appear only when allowed; every action closes the sheet.
 */
class WorksActionPanel {

    private var onDeleteClick: ((View) -> Unit)? = null
    private var onEditClick: ((View) -> Unit)? = null
    private var onShareClick: (() -> Unit)? = null
    private var onShareShow: (() -> Unit)? = null
    private var onTopClick: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    /**
     * The dialog from the most recent show(); isShowing() checks only this one.
     */
    private var dialog: Dialog? = null

    fun setOnDeleteClickListener(listener: (View) -> Unit) {
        onDeleteClick = listener
    }

    fun setOnEditClickListener(listener: (View) -> Unit) {
        onEditClick = listener
    }

    fun setOnShareClickListener(listener: () -> Unit) {
        onShareClick = listener
    }

    fun setOnShareShowListener(listener: () -> Unit) {
        onShareShow = listener
    }

    fun setOnTopClickListener(listener: () -> Unit) {
        onTopClick = listener
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    /**
     * canShare shows the share action, isTop picks the pin label, canTop shows the pin action.
     */
    fun show(anchor: View, canShare: Boolean, isTop: Boolean, canTop: Boolean) {
        val context = anchor.context
        // Inflated without a parent, so the size attributes on the layout's root are dropped, and
        // the window layout set below decides the width.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_works_action_panel, null)
        val dialog = Dialog(context)
        this.dialog = dialog
        dialog.setContentView(view)
        // Bottom gravity, full width and a transparent window background place the sheet along the
        // bottom edge, with only the layout's own background showing.
        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val shareTv = view.findViewById<TextView>(R.id.shareTv)
        val topTv = view.findViewById<TextView>(R.id.topTv)
        // GONE removes a hidden action from the layout, so no gap is left in its place.
        shareTv.visibility = if (canShare) View.VISIBLE else View.GONE
        topTv.visibility = if (canTop) View.VISIBLE else View.GONE
        topTv.text = if (isTop) "取消置顶" else "置顶"
        shareTv.setOnClickListener {
            // Every action closes the sheet before running its callback, and onDismiss fires as it
            // does for every close.
            dialog.dismiss()
            onShareClick?.invoke()
        }
        topTv.setOnClickListener {
            dialog.dismiss()
            onTopClick?.invoke()
        }
        view.findViewById<View>(R.id.editTv).setOnClickListener {
            dialog.dismiss()
            // Edit and delete pass the tapped view on to their callbacks.
            onEditClick?.invoke(it)
        }
        view.findViewById<View>(R.id.deleteTv).setOnClickListener {
            dialog.dismiss()
            onDeleteClick?.invoke(it)
        }
        // Cancel only closes the sheet; onDismiss is still told.
        view.findViewById<View>(R.id.cancelTv).setOnClickListener {
            dialog.dismiss()
        }
        // Runs for every way the sheet closes: an action, Cancel, or the back key.
        dialog.setOnDismissListener { onDismiss?.invoke() }
        dialog.show()
        // onShareShow fires once for each show() that displays the share action, after the sheet
        // is on screen.
        if (canShare) {
            onShareShow?.invoke()
        }
    }
}
