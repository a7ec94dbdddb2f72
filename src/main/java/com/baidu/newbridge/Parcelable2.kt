/*
 * A marker interface with no members; the nested Listener is empty too.
 */
package com.baidu.newbridge

/**
 * 可传递对象的标记类型，Listener 为其监听方的标记
 */
interface Parcelable2 {
    interface Listener
}
