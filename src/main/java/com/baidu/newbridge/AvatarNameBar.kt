/*
 * Finds the Activity behind the given Context and updates the bar's views, which it looks up in
 * that Activity.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.TextView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.yuexia.R

/**
 * The small avatar-and-name bar a screen may carry (views avatarNameBar, barAvatarIv and
 * barNameTv in its layout): update() refreshes it, show() refreshes it and makes it visible. A
 * screen without the bar is left unchanged.
 */
class AvatarNameBar(private val context: Context?) {

    /**
     * Follows baseContext links through ContextWrapper layers until an Activity turns up. A null
     * Context or a chain without one yields null, and then update and show do nothing.
     */
    private fun findActivity(): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    fun update(avatar: String?, name: String?) {
        val activity = findActivity() ?: return
        // Each view is optional; a missing avatar or name view is skipped on its own.
        activity.findViewById<AImageView>(R.id.barAvatarIv)?.setImageURI(avatar)
        activity.findViewById<TextView>(R.id.barNameTv)?.text = name
    }

    fun show(avatar: String?, name: String?) {
        update(avatar, name)
        // The activity is looked up again here, after update has filled the views.
        findActivity()?.findViewById<View>(R.id.avatarNameBar)?.visibility = View.VISIBLE
    }
}
