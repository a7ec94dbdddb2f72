/*
 * Holds UTF-8 as the shared default charset, exposed as a Java static field.
 */
package com.baidu.newbridge

import java.nio.charset.Charset

object CharsetConstants {
    @JvmField
    val DEFAULT_CHARSET: Charset = Charsets.UTF_8
}
