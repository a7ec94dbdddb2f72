/*
 * Each callback receives the view that was clicked, so confirm and cancel are handled by separate
 * methods.
 */
package com.baidu.newbridge

import android.view.View

/**
 * The two buttons of a CommonDialog.
 */
interface DialogButtonListener {
    fun onConfirm(view: View)

    fun onCancel(view: View)
}
