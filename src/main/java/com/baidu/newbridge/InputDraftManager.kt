/*
 * A process-wide singleton over one unsynchronized HashMap keyed by script id.
 */
package com.baidu.newbridge

/**
 * Keeps the unsent text of the input bar per script while the app runs.
 */
class InputDraftManager private constructor() {
    private val drafts = HashMap<String, String>()

    fun saveDraft(id: String?, text: String?) {
        if (id == null) {
            return
        }
        // Null or empty text deletes the entry instead of storing it, so getDraft then returns an
        // empty string.
        if (text.isNullOrEmpty()) {
            drafts.remove(id)
        } else {
            drafts[id] = text
        }
    }

    /**
     * Empty when nothing was typed for this script.
     */
    fun getDraft(id: String?): String {
        // A null id finds nothing and also returns an empty string.
        return drafts[id] ?: ""
    }

    fun removeDraft(id: String?) {
        drafts.remove(id)
    }

    companion object {
        private val instance = InputDraftManager()

        @JvmStatic
        fun getInstance(): InputDraftManager {
            return instance
        }
    }
}
