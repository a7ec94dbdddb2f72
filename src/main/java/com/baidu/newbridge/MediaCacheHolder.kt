/*
 * Holds the application and a media cache data source factory for process-wide use. init keeps the
 * first values it receives; later calls leave them unchanged.
 */
package com.baidu.newbridge

import android.app.Application
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource

@UnstableApi
object MediaCacheHolder {

    private var application: Application? = null
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null

    fun init(app: Application, cacheDataSourceFactory: CacheDataSource.Factory) {
        if (application == null) {
            application = app
        }
        if (this.cacheDataSourceFactory == null) {
            this.cacheDataSourceFactory = cacheDataSourceFactory
        }
    }

}
