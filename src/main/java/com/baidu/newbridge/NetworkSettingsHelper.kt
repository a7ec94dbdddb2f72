/*
 * Reads the notification permission through NotificationManagerCompat and opens the best available
 * settings page. If the notification page can't be started, it falls back to the app details page.
 * isNotificationEnabled is only another name for the check.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the app may post notifications, and the system page where the user turns them on.
 */
object NetworkSettingsHelper {

    @JvmStatic
    fun areNotificationsEnabled(context: Context?): Boolean {
        // A null context answers false, as if notifications were off.
        if (context == null) {
            return false
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    @JvmStatic
    fun isNotificationEnabled(context: Context?): Boolean = areNotificationsEnabled(context)

    /**
     * Opens the app's notification settings (the app details page before Android 8).
     */
    @JvmStatic
    fun openNotificationSettings(context: Context?) {
        if (context == null) {
            return
        }
        // From Android 8, the package name extra selects this app's notification page.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            detailsIntent(context)
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added to both intents.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val details = detailsIntent(context)
            if (context !is Activity) {
                details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(details)
        }
    }

    private fun detailsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
    }
}
