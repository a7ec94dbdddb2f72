package com.baidu.newbridge

import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * 图片框架初始化：Fresco（图片控件所用）在进程启动时初始化一次；Glide 在首次使用时自行初始化
 */
object ImageManager {
    @JvmStatic
    fun init(context: Context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.applicationContext)
        }
    }
}
