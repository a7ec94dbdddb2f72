/*
 * Mutable holder for an insertion-ordered map of header names to value lists.
 */
package com.baidu.newbridge

class HeadersHolder {
    var headers: LinkedHashMap<String, List<String>>? = null
}
