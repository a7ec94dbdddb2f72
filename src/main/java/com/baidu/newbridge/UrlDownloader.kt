/*
 * Downloads a URL with a plain GET into downloadDir/fileFullName, creating missing parent
 * directories, and returns the file or null on any exception. decodeUrl is a separate helper using
 * the platform-default URLDecoder.
 */
package com.baidu.newbridge

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

object UrlDownloader {
    fun decodeUrl(text: String): String {
        return URLDecoder.decode(text)
    }

    fun downloadFile(path: String?, fileFullName: String, downloadDir: String): File? {
        try {
            // 统一资源
            val url = URL(path)
            // The cast expects an http or https URL; other schemes fail the cast and fall to the
            // generic catch.
            val urlConnection = url.openConnection() as HttpURLConnection
            //设置请求方法
            urlConnection.requestMethod = "GET"
            // 设置字符编码连接
            urlConnection.setRequestProperty("Charset", "UTF-8")
            // 打开连接
            urlConnection.connect()

            // 输入流
            val inputStream = urlConnection.inputStream
            val bis = BufferedInputStream(inputStream)
            val file: File
            // fileFullName may contain separators, e.g. "sub/f.bin" under "dir" gives
            // dir/sub/f.bin, which is why parent directories are created below.
            file = File("$downloadDir${File.separatorChar}$fileFullName")
            val parentFile = file.parentFile
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            val output: OutputStream = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var bb: Int
            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only the bytes
            // actually read are written.
            while (bis.read(buffer).also { bb = it } != -1) {
                output.write(buffer, 0, bb)
            }
            bis.close()
            output.close() //关闭数据流
            return file
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
