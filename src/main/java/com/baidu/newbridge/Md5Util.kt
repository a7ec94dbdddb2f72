/*
 * A null text is hashed as an empty string. Each digest byte is masked to 0..255, so byte -1
 * prints as ff.
 */
package com.baidu.newbridge

import java.security.MessageDigest

/**
 * MD5 摘要，返回 32 位小写十六进制串。
 */
object Md5Util {
    @JvmStatic
    fun md5(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
