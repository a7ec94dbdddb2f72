/*
 * Two file helpers: a named cache subdirectory and a recursive delete.
 */
package com.baidu.offline.utils

import android.content.Context
import java.io.File

object FileUtils {
    /**
     * A directory under the app's cache directory (external cache when there is one), created if
     * needed.
     */
    @JvmStatic
    fun getCacheFileDir(context: Context, name: String): File {
        val root = context.externalCacheDir ?: context.cacheDir
        val dir = File(root, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Deletes the file or directory, with everything in it; false if something was left.
     */
    @JvmStatic
    fun delete(path: String?): Boolean {
        // An empty or null path deletes nothing and reports false, while a path that does not
        // exist reports true, as nothing is left.
        if (path.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        if (!file.exists()) {
            return true
        }
        // deleteRecursively may remove part of the tree before returning false.
        return file.deleteRecursively()
    }
}
