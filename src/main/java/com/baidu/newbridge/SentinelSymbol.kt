/*
 * Printed as the symbol in angle brackets: symbol "end" prints "<end>".
 */
package com.baidu.newbridge

/**
 * A named marker object (Sentinels), compared by identity.
 */
class SentinelSymbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
