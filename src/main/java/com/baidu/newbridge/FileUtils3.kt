/*
 * Deletes files or whole directory trees; false means the input was missing or a deletion failed
 * partway.
 */
package com.baidu.newbridge

import java.io.File

object FileUtils3 {
    /**
     * Deletes a file, or a directory with everything in it. A missing file is left alone.
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean {
        if (file == null || !file.exists()) {
            return false
        }
        return file.deleteRecursively()
    }
}
