package com.baidu.newbridge

/**
 * Result type of callbacks that return nothing.
 */
typealias UnitResult = Unit
