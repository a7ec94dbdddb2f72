/*
 * Holds a nullable string-to-int map that keeps insertion order.
 */
package com.baidu.newbridge

class OrderedIntMap {
    var items: LinkedHashMap<String, Int>? = LinkedHashMap<String, Int>()
}
