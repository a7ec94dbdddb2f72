/*
 * Parcelable2.Listener implementation with an empty companion object and no members of its own.
 */
package com.baidu.newbridge

class CompanionHolder : Parcelable2.Listener {
    companion object {
    }
}
