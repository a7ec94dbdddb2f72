/*
 * Wraps any array in an ArrayIterator; Java callers reach this helper through the ArrayIterators
 * class.
 */
@file:JvmName("ArrayIterators")

package com.baidu.newbridge

fun <T> iteratorOf(array: Array<T>): Iterator<T> = ArrayIterator(array)
