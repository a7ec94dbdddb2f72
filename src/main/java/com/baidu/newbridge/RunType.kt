/*
 * Each constant keeps the exact name the stream uses.
 */
package com.baidu.newbridge

/**
 * Kind of a run step in the reply stream, by the step's name.
 */
enum class RunType(val stepName: String) {
    SUGGESTION("suggestion"),
    CHECK("check"),
    ROLE("role"),
    TRANSITION("transition"),
    PROGRESS("progress");

    companion object {
        /**
         * Null for a step name that is none of these.
         */
        @JvmStatic
        fun getDataType(name: String?): RunType? {
            // An exact, case-sensitive match on stepName: "check" gives CHECK, while "Check" or
            // null gives null.
            return values().firstOrNull { it.stepName == name }
        }
    }
}
