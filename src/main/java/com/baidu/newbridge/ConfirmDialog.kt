/*
 * Inflates the confirm layout, fills it from the model, and shows it in a new Dialog each time
 * show is called. Empty cancel and commit texts fall back to default labels, and an empty message
 * is hidden. The field keeps only the latest dialog, so dismiss closes that one alone.
 */
package com.baidu.newbridge

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.newbridge.modules.main.main.view.model.H5DialogModel
import com.baidu.yuexia.R

/**
 * A centred confirm dialog built from an H5DialogModel; the confirm button takes the model's theme
 * colour.
 */
class ConfirmDialog {
    private var dialog: Dialog? = null

    /**
     * onConfirm runs only when the confirm button is tapped; cancel and back just close.
     */
    fun show(context: Context, model: H5DialogModel, onConfirm: () -> Unit) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null)
        val titleTv = contentView.findViewById<TextView>(R.id.confirmTitleTv)
        val messageTv = contentView.findViewById<TextView>(R.id.confirmMessageTv)
        val cancelTv = contentView.findViewById<TextView>(R.id.confirmCancelTv)
        val commitTv = contentView.findViewById<TextView>(R.id.confirmCommitTv)
        titleTv.text = model.title
        messageTv.text = model.message
        messageTv.visibility = if (TextUtils.isEmpty(model.message)) ViewGroup.GONE else ViewGroup.VISIBLE
        cancelTv.text = if (TextUtils.isEmpty(model.cancel)) "取消" else model.cancel
        commitTv.text = if (TextUtils.isEmpty(model.commit)) "确定" else model.commit
        val background = GradientDrawable()
        // The corner radius is converted from 20 dp to pixels, so the button's rounding looks the
        // same on every screen density.
        background.cornerRadius = DensityUtil2.dp2px(20f).toFloat()
        val theme = parseColor(model.themeColor)
        background.setColor(theme)
        commitTv.background = background
        // Dark text on a light theme colour, light text on a dark one.
        val light = Color.red(theme) * 299 + Color.green(theme) * 587 + Color.blue(theme) * 114 > 128000
        commitTv.setTextColor(if (light) Color.BLACK else Color.WHITE)
        val dialog = Dialog(context)
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        cancelTv.setOnClickListener { dialog.dismiss() }
        commitTv.setOnClickListener {
            // The dialog closes before onConfirm runs, so the callback can open another dialog
            // without the two overlapping.
            dialog.dismiss()
            onConfirm()
        }
        // A transparent window background lets only the layout's own shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog = dialog
        dialog.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun parseColor(color: String?): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            // Any colour that cannot be parsed, including null, falls back to white, and white
            // then gets black button text.
            Color.WHITE
        }
    }
}
