/*
 * Declares start, end and cancel notifications, each tagged with a group key of type K.
 */
package com.baidu.newbridge

interface KeyedCallback<K : Any?> {
    fun onStart(groupId: K)

    fun onEnd(groupId: K)

    fun onCancel(groupId: K)
}
