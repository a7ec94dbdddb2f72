/*
 * Sends one click event per tapped script, under page square and value container, through
 * StatisticsUtil.
 */
package com.baidu.newbridge

/**
 * Statistics of the square's script sections.
 */
object StatisticsLogger {

    /**
     * A script of a section was tapped: its id, position in the section, the section's topic and
     * whether it is a large-picture section.
     */
    @JvmStatic
    fun logClick(agentId: String, position: String, topicId: String, isLarge: Boolean) {
        val params = HashMap<String, Any>()
        params["script_id"] = agentId
        // position is forwarded unchanged as a string, so the caller decides whether counting
        // starts at 0 or 1.
        params["script_order"] = position
        params["topic_id"] = topicId
        params["style"] = if (isLarge) "large" else "small"
        StatisticsUtil.onClickWithParams("square", "container", params)
    }
}
