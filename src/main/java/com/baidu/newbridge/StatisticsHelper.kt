/*
 * Builds a two-key map and sends it as a custom event under page relation_list, value order_click.
 */
package com.baidu.newbridge

/**
 * Events of the follow and fans lists.
 */
object StatisticsHelper {
    /**
     * A tap on the list's order toggle; earliestFirst is the order shown when it was tapped.
     */
    @JvmStatic
    fun trackOrderClick(fans: Boolean, earliestFirst: Boolean) {
        val params: MutableMap<String, Any?> = HashMap()
        // For example, fans=true and earliestFirst=false sends list_type "fans" and order_type
        // "latest".
        params["list_type"] = if (fans) "fans" else "follow"
        params["order_type"] = if (earliestFirst) "earliest" else "latest"
        StatisticsUtil.onEventWithParams("relation_list", "order_click", params)
    }
}
