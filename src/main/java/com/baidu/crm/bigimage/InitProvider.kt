/*
 * Starts the image module when the app process starts, from ContentProvider.onCreate, which
 * Android runs before Application.onCreate. It builds a size-capped on-disk media cache, hands a
 * cache-backed data source factory to MediaDataSources, and then initializes ImageManager. query,
 * insert, update, delete and getType serve no data and only return null or 0.
 */
package com.baidu.crm.bigimage

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import com.baidu.newbridge.ImageManager
import com.baidu.newbridge.MediaDataSources
import java.io.File

/**
 * 初始化 ContentProvider，用于自动初始化 ImageManager 和缓存。
 * 使用 ContentProvider 自动初始化，无需在 Application.onCreate 中手动初始化。
 */
@UnstableApi
class InitProvider : ContentProvider() {
    
    override fun onCreate(): Boolean {
        // The safe cast yields null if the application context is not an Application, and then
        // nothing is initialized.
        val application = context?.applicationContext as? Application
        if (application != null) {
            // 初始化媒体缓存
            initMediaCache(application)
            
            // 初始化 ImageManager
            initImageManager(application)
        }
        // Returns true even when setup was skipped, so the provider still counts as loaded.
        return true
    }
    
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }
    
    override fun getType(uri: Uri): String? {
        return null
    }
    
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }
    
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
    
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
    
    private fun initMediaCache(application: Application) {
        val cacheDir = File(application.cacheDir, "media_cache")
        val databaseProvider = StandaloneDatabaseProvider(application)
        // 500 * 1024 * 1024 is 524,288,000 bytes; past that, the least recently used entries are
        // evicted. Media3 allows only one SimpleCache per folder at a time, so this must run only
        // once per process.
        val cache = SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor(500 * 1024 * 1024), databaseProvider)
        
        val upstreamDataSourceFactory = DefaultDataSource.Factory(
            application,
            DefaultHttpDataSource.Factory()
        )
        
        // Reads are served from the cache first. On a miss they fall back to the upstream factory,
        // which handles HTTP through DefaultHttpDataSource and local URIs through
        // DefaultDataSource.
        val cachedDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
        
        MediaDataSources.register(application, cachedDataSourceFactory)
    }
    
    private fun initImageManager(application: Application) {
        ImageManager.init(application)
    }
}
