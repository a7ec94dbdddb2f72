/*
 * Keeps a per-user record in private shared preferences of whether a first display has happened.
 * It runs a callback only on the first display for the current account.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.SharedPreferences

class UserDisplayTracker(context: Context) {
    private val tag = "UserDisplayTracker"
    private val prefs: SharedPreferences =
        context.getSharedPreferences("UserDisplayPrefs13", Context.MODE_PRIVATE)

    /**
     * 每个用户只记录一次展示，首次返回1，否则返回0
     */
    fun tryMarkDisplayed(userId: String): Int {
        if (userId.isBlank()) return 0
        val key = "displayCount_$userId"
        val count = prefs.getInt(key, 0)

        // A blank id returns 0 and writes nothing. For a new id the stored count goes from 0 to 1
        // and 1 is returned. Every later call reads 1 and returns 0.
        return when {
            count < 1 -> {
                val next = count + 1
                prefs.edit().putInt(key, next).apply()
                1
            }

            else -> 0
        }
    }


    fun runOnFirstDisplay(backPressCall: () -> Unit) {
        val accountId = AccountManager.getInstance().uid
        // Both the event report and the callback run only when this account is marked for the
        // first time.
        if (tryMarkDisplayed(accountId) == 1) {
            AiEventTracker.reportFirstDisplay()
            backPressCall.invoke()
        }
    }
}
