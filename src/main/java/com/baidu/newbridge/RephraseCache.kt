/*
 * Two in-memory maps share the same keys: counts holds how many times a rewrite was asked, and
 * histories holds the distinct texts. Nothing is saved, so both start empty in a new process.
 */
package com.baidu.newbridge

/**
 * What the rewrite helper generated for a message (key "agentId-msgId") while the app runs: how
 * many times it was asked and the texts it gave, so a new request can avoid repeating them.
 */
object RephraseCache {
    private val counts = HashMap<String, Int>()
    private val histories = HashMap<String, MutableList<String>>()

    @JvmStatic
    fun getCount(key: String): Int {
        return counts[key] ?: 0
    }

    /**
     * Texts generated for all messages together.
     */
    @JvmStatic
    fun totalCount(): Int {
        return counts.values.sum()
    }

    @JvmStatic
    fun increaseCount(key: String) {
        // A missing key counts from 0, so the first call stores 1.
        counts[key] = getCount(key) + 1
    }

    /**
     * Each text is kept once.
     */
    @JvmStatic
    fun addHistory(key: String, text: String) {
        val list = histories.getOrPut(key) { ArrayList() }
        if (!list.contains(text)) {
            list.add(text)
        }
    }

    @JvmStatic
    fun getHistory(key: String): List<String> {
        // Returns a copy, so the caller can hold it while new texts are added.
        return histories[key]?.toList() ?: emptyList()
    }
}
