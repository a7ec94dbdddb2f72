/*
 * Keeps one offline HTML page in step with a server. check fetches a JSON descriptor from
 * updateUrl and compares its version with the copy stored in the "h5-offline" preferences. When
 * the server is newer or nothing is stored, it downloads the page file, verifies it by MD5, reads
 * it into htmlString and notifies loadListener. One instance on the application context is shared
 * through getInstance, and the file path and retry count live in the companion, so all callers
 * share them. setDoMain and setUpdateUrl must be called before check, which throws otherwise.
 */
package com.baidu.offline.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.baidu.newbridge.CacheManager
import com.baidu.newbridge.CharsetConstants
import com.baidu.newbridge.TaskCallback
import com.baidu.offline.listener.OfflineHtmLoadListener
import com.baidu.offline.model.OfflineDataModel
import com.baidu.offline.utils.FileUtils
import com.baidu.offline.utils.GsonUtils
import com.baidu.offline.utils.ListUtils
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.apache.commons.codec.digest.DigestUtils
import org.json.JSONObject

class OfflineHtmlCheckManager private constructor(private val context: Context) {
    /**
     * Both are created once in init from the private "h5-offline" preferences; the stored
     * descriptor is written through editor and read back by cacheModel.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * Last page body read from a verified file; null until then, and cleared whenever deleteFile
     * runs.
     */
    var htmlString: String? = null
        private set
    var openPageFailCount = 0
    /**
     * Descriptor matching htmlString; it is set together with it after a verified read and cleared
     * with it in deleteFile.
     */
    var offlineDataModel: OfflineDataModel? = null
    var doMain: String? = null
        private set
    private var updateUrl: String? = null
    var loadListener: OfflineHtmLoadListener? = null

    init {
        sharedPreferences = this.context.getSharedPreferences("h5-offline", Context.MODE_PRIVATE)
        editor = sharedPreferences!!.edit()
    }

    fun setDoMain(doMain: String?): OfflineHtmlCheckManager {
        this.doMain = doMain
        return this
    }

    fun setUpdateUrl(updateUrl: String?): OfflineHtmlCheckManager {
        this.updateUrl = updateUrl
        return this
    }

    fun check() {
        check(null)
    }

    /**
     * 校验版本
     *
     * @param requestUrlHeader 可空
     */
    fun check(requestUrlHeader: Map<String, String>?) {
        if (TextUtils.isEmpty(doMain)) {
            throw NullPointerException(" doMain can not be null")
        }
        if (TextUtils.isEmpty(updateUrl)) {
            throw NullPointerException(" updateUrl can not be null")
        }
        // Resets the single MD5 retry allowed per check, so each check may re-download once after
        // a mismatch.
        updateCount = 0

        CacheManager.getInstance().execute(object : TaskCallback<String?>() {
            override fun runTask(task: TaskCallback<String?>) {
                val url =
                    URL(updateUrl)
                val conn = url.openConnection() as HttpURLConnection
                // Caller headers are added only when the map is non-empty; null takes the same
                // path.
                if (!ListUtils.isEmpty(requestUrlHeader)) {
                    for ((key, value) in requestUrlHeader!!) {
                        conn.setRequestProperty(key, value)
                    }
                }
                conn.connect()
                val `is` = conn.getInputStream()
                val reader = BufferedReader(InputStreamReader(`is`))
                var inString: String?
                val builder = StringBuffer()
                // Lines are joined with no separator, which is harmless for JSON because line
                // breaks there are only whitespace.
                while (reader.readLine().also { inString = it } != null) {
                    builder.append(inString)
                }
                onTaskSuccess(builder.toString())
            }

            override fun onSuccess(resp: String?) {
                super.onSuccess(resp)
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        val respObject = JSONObject(resp)
                        val status = respObject.optInt("status")
                        // Only status 0 with a data object that parses to a model goes on; any
                        // parse error is printed and the check ends without changing stored state.
                        if (status == 0) {
                            val dataObject = respObject.optJSONObject("data")
                            val dataModel = GsonUtils.fromJson(
                                dataObject?.toString(), OfflineDataModel::class.java
                            )
                            if (dataModel != null) {
                                checkVersion(dataModel)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun checkVersion(model: OfflineDataModel) {
        // An open value other than 1 turns the feature off: the file and stored descriptor are
        // removed and the prepared WebView is closed.
        if (model.open == 1) {
            if (model.preWebView == 1) {
                //提前准备
                WebViewPool.getInstance().prepare(context.applicationContext)
            } else {
                WebViewPool.getInstance().closePreWebView()
            }
            val localModel = cacheModel
            if (localModel != null) {
                // A missing version counts as 0, so a server version of 3 against a stored null
                // triggers a download, while 5 against 5 keeps the existing file.
                val localVersion: Long = localModel.version ?: 0
                val serverVersion: Long = model.version ?: 0
                if (serverVersion > localVersion) {
                    //下载更新
                    saveData(model)
                } else {
                    //本地为最新版本
                    saveCacheModel(model)
                    // The server descriptor is stored even at equal version, replacing the old
                    // fields, and offlineDataModel is then parsed back from what was just saved.
                    offlineDataModel = cacheModel
                    // Reloads only when no page has been read yet in this instance.
                    if (TextUtils.isEmpty(htmlString)) {//本地没有加载到缓存，再加载一次
                        loadFromCache(model)
                    }
                }
            } else {
                //本地不存在
                saveData(model)
            }
        } else {
            deleteFile()
            saveCacheModel(null)
            WebViewPool.getInstance().closePreWebView()
        }
    }

    private fun saveCacheModel(model: OfflineDataModel?) {
        // Passing null removes the stored descriptor by writing a null string, which makes
        // cacheModel return null; commit writes synchronously.
        if (model == null) {
            if (editor != null) {
                editor!!.putString(KEY_H5_OFFLINE_DATA, null)
            }
        } else {
            if (editor != null) {
                editor!!.putString(KEY_H5_OFFLINE_DATA, GsonUtils.toJson(model))
            }
        }
        if (editor != null) {
            editor!!.commit()
        }
    }

    /**
     * Parses the stored JSON on every access; a missing or empty entry gives null.
     */
    val cacheModel: OfflineDataModel?
        get() {
            val data =
                if (sharedPreferences != null) sharedPreferences!!.getString(
                    KEY_H5_OFFLINE_DATA,
                    null
                ) else null
            if (!TextUtils.isEmpty(data)) {
                return GsonUtils.fromJson(
                    data, OfflineDataModel::class.java
                )
            }
            return null
        }

    private fun saveData(dataModel: OfflineDataModel) {
        // The old file and the in-memory page are dropped first, so nothing stale is served while
        // the new file downloads.
        deleteFile()
        htmLFile = File(
            FileUtils.getCacheFileDir(context, "download"), context.packageName + ".html"
        )
        CacheManager.getInstance().execute(object : TaskCallback<Any>() {

            override fun onSuccess(result: Any) {
                super.onSuccess(result)
                // Order matters: the listener hears of the download, then the descriptor is stored
                // and loadFromCache verifies and reads the new file.
                if (loadListener != null) {
                    loadListener!!.download(dataModel)
                }
                saveCacheModel(dataModel)
                loadFromCache(dataModel)
            }

            override fun runTask(task: TaskCallback<Any>) {
                downLoadFile(dataModel)
                // Reported as success even when downLoadFile printed an error; the MD5 check in
                // loadFromCache then catches a missing or partial file.
                onTaskSuccess(dataModel)
            }
        })
    }

    private fun deleteFile() {
        if (htmLFile != null) {
            FileUtils.delete(htmLFile!!.path)
        }
        htmlString = null
        offlineDataModel = null
    }

    private fun downLoadFile(dataModel: OfflineDataModel) {
        try {
            val url = URL(dataModel.downloadUrl ?: "https://pages.example/m")
            val conn =
                url.openConnection() as HttpURLConnection
            conn.setRequestMethod("GET")
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.connect()

            // Copies the response body into htmLFile 1024 bytes at a time; any failure is printed
            // and leaves whatever was already written.
            val bs = ByteArray(1024)
            var len: Int
            val sis = BufferedInputStream(conn.getInputStream())
            val os =
                FileOutputStream(htmLFile)
            while (sis.read(bs).also { len = it } != -1) {
                os.write(bs, 0, len)
            }
            sis.close()
            os.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadFromCache(dataModel: OfflineDataModel) {
        // The path is rebuilt here because htmLFile starts null in a new process, so loading an
        // existing file does not depend on saveData having run.
        htmLFile =
            File(FileUtils.getCacheFileDir(context, "download"), context.packageName + ".html")
        val md5Sucess = calculateMd5(dataModel)
        // A failed check ends here; calculateMd5 has already cleared state or started the single
        // re-download.
        if (!md5Sucess) {
            return
        }
        CacheManager.getInstance().execute(object : TaskCallback<String>() {
            override fun onSuccess(result: String) {
                super.onSuccess(result)
                offlineDataModel = dataModel
                htmlString = result
                if (loadListener != null) {
                    loadListener!!.loadCache(result)
                }
            }

            override fun runTask(task: TaskCallback<String>) {
                var buf: ByteArray?
                try {
                    val buffer = ByteArrayOutputStream()
                    //打开文件输入流
                    val inputStream = FileInputStream(htmLFile)
                    buf = ByteArray(1024)
                    var len = -1
                    while (inputStream.read(buf).also { len = it } != -1) {
                        buffer.write(buf, 0, len)
                    }
                    inputStream.close()
                    // The whole file is decoded with DEFAULT_CHARSET; a read failure is logged and
                    // no result is delivered, so htmlString stays unchanged.
                    onTaskSuccess(String(buffer.toByteArray(), CharsetConstants.DEFAULT_CHARSET))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, "没有找到指定文件 ")
                }
            }
        })
    }

    /**
     * Returns true only when the file's MD5 hex equals dataModel.md5. With updateCount at 0, a
     * mismatch clears the stored descriptor and downloads again, raising the count to 1. If that
     * copy also mismatches, the stored descriptor and the file are removed. A missing file or a
     * read error only clears the stored descriptor.
     */
    private fun calculateMd5(dataModel: OfflineDataModel): Boolean {
        try {
            if (htmLFile == null || !htmLFile!!.exists()) {
                saveCacheModel(null)
                return false
            }
            val inputStream = FileInputStream(htmLFile)
            val md5 = DigestUtils.md5Hex(inputStream)
            if (md5 == dataModel.md5) {
                return true
            } else {
                if (updateCount < 1) {
                    //重试
                    saveCacheModel(null)
                    saveData(dataModel)
                    updateCount++
                } else {
                    saveCacheModel(null)
                    deleteFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            saveCacheModel(null)
        }
        return false
    }

    companion object {
        const val TAG = "H5CheckManager"
        const val KEY_H5_OFFLINE_DATA = "key_h5_offline_data"
        /**
         * Shared by every path through the manager; saveData and loadFromCache both point it at
         * the same file in the download cache directory.
         */
        private var htmLFile: File? = null
        private var updateCount = 0

        @SuppressLint("StaticFieldLeak")
        private var sInstance: OfflineHtmlCheckManager? = null
        /**
         * Double-checked locking builds the instance once from the application context; context
         * arguments on later calls are ignored.
         */
        fun getInstance(context: Context): OfflineHtmlCheckManager {
            if (sInstance == null) {
                synchronized(OfflineHtmlCheckManager::class.java) {
                    if (sInstance == null) {
                        //推荐这里使用 ApplicationContext,避免内存泄漏
                        sInstance = OfflineHtmlCheckManager(context.applicationContext)
                    }
                }
            }
            return sInstance!!
        }
    }
}
