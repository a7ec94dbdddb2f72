/*
 * Reads the orientation value from an Exif/TIFF block in a stream and turns it into a rotation in
 * degrees. readOrientation reads the 8-byte TIFF header for byte order and first-IFD offset, then
 * skips to that IFD. It scans the IFD's 12-byte entries for tag 0x0112 and finally checks that
 * entry's format and count before reading the value. Each step passes on the number of bytes still
 * allowed, and a 0 from any step makes the whole read return 0. The stream must be positioned at
 * the first byte of the TIFF header.
 */
package com.baidu.newbridge

import com.facebook.common.logging.FLog
import java.io.IOException
import java.io.InputStream

object ExifOrientationReader {
    private val TAG: Class<*> = ExifOrientationReader::class.java

    @JvmStatic
    fun orientationToDegrees(orientation: Int): Int {
        var degrees = 0
        when (orientation) {
            1, 0 -> degrees = 0
            3 -> degrees = 180
            6 -> degrees = 90
            8 -> degrees = 270
        }
        return degrees
    }

    @Throws(IOException::class)
    private fun checkExifSignature(`is`: InputStream, remainingSize: Int, littleEndian: Boolean): Int {
        if (remainingSize < 10) {
            return 0
        }

        //2: Data format (3 = unsigned short)
        if (StreamByteReader.readValue(`is`, 2, littleEndian) != 0x0003) {
            return 0
        }

        //4: Component count
        if (StreamByteReader.readValue(`is`, 4, littleEndian) != 0x00000001) {
            return 0
        }

        //2: Orientation
        return StreamByteReader.readValue(`is`, 2, littleEndian)
    }

    @Throws(IOException::class)
    private fun findOrientationTag(
        `is`: InputStream,
        remainingSize: Int,
        littleEndian: Boolean,
        targetTag: Int
    ): Int {
        var remainingSize = remainingSize
        if (remainingSize < 14) {
            return 0
        }
        var tagCount = StreamByteReader.readValue(`is`, 2, littleEndian)
        remainingSize -= 2
        // The loop stops when the entries run out or when fewer than 12 bytes remain for another
        // entry.
        while (tagCount-- > 0 && remainingSize >= 12) {
            val tag = StreamByteReader.readValue(`is`, 2, littleEndian)
            remainingSize -= 2
            if (tag == targetTag) {
                return remainingSize
            }

            // Each IFD entry is 12 bytes
            // 2: Tag
            // 2: Format
            // 4: Count
            // 4: Data
            `is`.skip(10)
            remainingSize -= 10
        }
        return 0
    }

    /**
     * Reads the Exif orientation value from a TIFF-formatted input stream.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readOrientation(`is`: InputStream, length: Int): Int {
        var length = length
        val tiffHeader = TiffHeader()

        length = readTiffHeader(`is`, length, tiffHeader)
        // The IFD offset counts from the start of the header, and the header's 8 bytes are already
        // consumed. An offset of 8 therefore means no skip.
        val ifdStart = tiffHeader.ifdOffset - 8
        if (length == 0 || ifdStart > length) {
            return 0
        }

        `is`.skip(ifdStart.toLong())
        // 0x0112: orientation tag
        length = findOrientationTag(`is`, length - ifdStart, tiffHeader.isLittleEndian, 0x0112)
        return checkExifSignature(`is`, length, tiffHeader.isLittleEndian)
    }

    /**
     * byteOrder holds the first four header bytes read big-endian, and ifdOffset holds the
     * first-IFD offset in the detected byte order.
     */
    private class TiffHeader {
        var byteOrder = 0
        var isLittleEndian = false
        var ifdOffset = 0
    }

    @Throws(IOException::class)
    private fun readTiffHeader(`is`: InputStream, size: Int, outHeader: TiffHeader): Int {
        var size = size
        if (size <= 8) {
            return 0
        }
        outHeader.byteOrder = StreamByteReader.readValue(`is`, 4, false)
        size -= 4
        // 0x49492A00 is taken as little-endian order and 0x4D4D002A as big-endian order; any other
        // value is rejected.
        if (outHeader.byteOrder != 0x49492A00 && outHeader.byteOrder != 0x4D4D002A) {
            FLog.d(TAG, "Invalid TIFF header")
            return 0
        }
        outHeader.isLittleEndian = outHeader.byteOrder == 0x49492A00
        outHeader.ifdOffset = StreamByteReader.readValue(`is`, 4, outHeader.isLittleEndian)
        size -= 4
        // An offset below 8 would point back into the header, and one past size would leave the
        // stream.
        if (outHeader.ifdOffset < 8 || outHeader.ifdOffset - 8 > size) {
            FLog.d(TAG, "Invalid offset")
            return 0
        }
        return size
    }
}
