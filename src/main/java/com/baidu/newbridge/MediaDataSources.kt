/*
 * Holds one factory in a plain field: each register call replaces the previous factory, and get
 * returns the one registered last.
 */
package com.baidu.newbridge

import android.content.Context
import androidx.media3.datasource.DataSource

/**
 * 媒体播放使用的数据源工厂（启动时登记带缓存的工厂，播放器从这里取）
 */
object MediaDataSources {
    private var factory: DataSource.Factory? = null

    @JvmStatic
    fun register(context: Context, dataSourceFactory: DataSource.Factory) {
        factory = dataSourceFactory
    }

    /**
     * 登记过的工厂；未登记时为 null
     */
    @JvmStatic
    fun get(): DataSource.Factory? {
        return factory
    }
}
