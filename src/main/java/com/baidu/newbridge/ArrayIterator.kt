/*
 * Walks an array front to back as an Iterator. Reading past the end throws NoSuchElementException
 * and leaves the position unchanged.
 */
package com.baidu.newbridge

internal class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
