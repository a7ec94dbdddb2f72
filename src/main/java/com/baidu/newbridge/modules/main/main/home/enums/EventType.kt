/*
 * Maps each phase of a run step to the string that names it in the stream.
 */
package com.baidu.newbridge.modules.main.main.home.enums

/**
 * Phase of a run step in the reply stream: a step is announced at its start and delivers its
 * result at its end.
 */
enum class EventType(val type: String) {
    EVENT_START("start"),
    EVENT_END("end")
}
