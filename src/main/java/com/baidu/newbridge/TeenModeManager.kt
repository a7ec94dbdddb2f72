/*
 * Keeps teen mode state behind static calls usable from Java; the aliases isTeenMode,
 * isTeenModeEnabled and setTeenMode all reach the same stored flag. The hint date is stored as a
 * yyyyMMdd string of the device's local date, and rest hours come from the device clock's hour.
 */
package com.baidu.newbridge

import com.baidu.newbridge.viewmodel.SharedViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Teen mode state, kept in PrefUtil so it outlives the process: whether it is on, its password
 * (TEEN_USER_PWD), the daily hint to turn it on, and the rest hours from 22:00 to 6:00 during
 * which a teen-mode user may not use the app.
 */
object TeenModeManager {
    private const val KEY_TEEN_MODE = "TEEN_MODE_ON"
    private const val KEY_PWD = "TEEN_USER_PWD"
    private const val KEY_HINT_DATE = "TEEN_MODE_HINT_DATE"
    private const val REST_START_HOUR = 22
    private const val REST_END_HOUR = 6

    @JvmStatic
    fun isTeenModeOn(): Boolean {
        return PrefUtil.getBoolean(KEY_TEEN_MODE, false)
    }

    @JvmStatic
    fun isTeenMode(): Boolean = isTeenModeOn()

    @JvmStatic
    fun isTeenModeEnabled(): Boolean = isTeenModeOn()

    @JvmStatic
    fun savePwd(pwd: String) {
        PrefUtil.putString(KEY_PWD, pwd)
    }

    /**
     * Stores the mode and tells the shared view model: its visible state is false while teen
     * mode hides content.
     */
    @JvmStatic
    fun setTeenModeEnabled(enabled: Boolean, viewModel: SharedViewModel?) {
        PrefUtil.putBoolean(KEY_TEEN_MODE, enabled)
        // postValue applies the value on the main thread, possibly after the stored flag has
        // already changed.
        viewModel?.getVisibleState()?.postValue(!enabled)
    }

    @JvmStatic
    fun setTeenMode(enabled: Boolean, viewModel: SharedViewModel?) {
        setTeenModeEnabled(enabled, viewModel)
    }

    /**
     * The hint to turn teen mode on is offered only while it is off.
     */
    @JvmStatic
    fun isHintEnabled(): Boolean = !isTeenModeOn()

    /**
     * The hint shows at most once a day.
     */
    @JvmStatic
    fun isHintTime(): Boolean {
        // With no stored date the result is null, which never equals today, so the first check is
        // true.
        return PrefUtil.getString(KEY_HINT_DATE, null) != today()
    }

    @JvmStatic
    fun markHintShown() {
        PrefUtil.putString(KEY_HINT_DATE, today())
    }

    /**
     * True during the rest hours while teen mode is on.
     */
    @JvmStatic
    fun isRestrictedTime(): Boolean {
        // Hour of day in the default time zone, from 0 to 23.
        return isTeenModeOn() && isRestHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
    }

    /**
     * 22 and 23 and 0 to 5 are rest hours; 6 to 21 are not.
     */
    @JvmStatic
    fun isRestHour(hourOfDay: Int): Boolean {
        // Example: at 23, 23 >= 22 gives true; at 5, 5 < 6 gives true; at 6 both tests fail.
        return hourOfDay >= REST_START_HOUR || hourOfDay < REST_END_HOUR
    }

    private fun today(): String {
        // Locale.US keeps the digits ASCII, so stored and fresh values compare equal whatever the
        // device language.
        return SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    }
}
