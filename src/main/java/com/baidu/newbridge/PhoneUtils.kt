/*
 * Dialer helper; a null or empty number does nothing.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneUtils {
    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    @JvmStatic
    fun callPhone(context: Context, number: String?) {
        if (number.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A missing dialer app, or any other launch error, is printed and ignored.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
