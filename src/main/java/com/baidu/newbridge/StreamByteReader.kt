/*
 * Helper that assembles one integer from consecutive stream bytes.
 */
package com.baidu.newbridge

import java.io.IOException
import java.io.InputStream

/**
 * Reads packed integers from a stream (Exif/TIFF fields).
 */
object StreamByteReader {
    /**
     * Reads [numBytes] bytes as one integer, low byte first when [littleEndian].
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readValue(stream: InputStream, numBytes: Int, littleEndian: Boolean): Int {
        var value = 0
        // Consumes exactly numBytes bytes or throws; numBytes of 0 or less reads nothing and
        // returns 0.
        for (i in 0 until numBytes) {
            val b = stream.read()
            if (b == -1) {
                throw IOException("no more bytes")
            }
            // For bytes 0x12 then 0x34, little-endian gives 0x3412 and big-endian gives 0x1234.
            // The result fits an Int only for up to four bytes.
            value = if (littleEndian) value or (b shl (i * 8)) else (value shl 8) or b
        }
        return value
    }
}
