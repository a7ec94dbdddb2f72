/*
 * forEachFlag visits the flags in a fixed order: FLAG_CUID, FLAG_ANDROID_ID, FLAG_OAID.
 */
package com.baidu.searchbox.common.security

/**
 * The kinds of device id, one bit each, so a set of kinds is their flags OR-ed together.
 */
object DeviceIdFlags {
    /**
     * Values are 1, 2 and 4; FLAG_CUID or FLAG_OAID gives 5.
     */
    const val FLAG_CUID = 1
    const val FLAG_ANDROID_ID = 1 shl 1
    const val FLAG_OAID = 1 shl 2

    private val ALL = intArrayOf(FLAG_CUID, FLAG_ANDROID_ID, FLAG_OAID)

    fun forEachFlag(action: (Int) -> Unit) {
        for (flag in ALL) {
            action(flag)
        }
    }
}
