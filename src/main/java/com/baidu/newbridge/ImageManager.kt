/*
 * Sets up Fresco's pipeline with Java byte buffers for memory chunks and the Java transcoder,
 * using the application context so no activity is retained.
 */
package com.baidu.newbridge

import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType

/**
 * 图片框架初始化：Fresco（图片控件所用）在进程启动时初始化一次，只用 Java 实现（不加载 native 库）；
 * Glide 在首次使用时自行初始化
 */
object ImageManager {
    @JvmStatic
    fun init(context: Context) {
        // The guard makes every init call after the first do nothing.
        if (!Fresco.hasBeenInitialized()) {
            val config = ImagePipelineConfig.newBuilder(context.applicationContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build()
            Fresco.initialize(context.applicationContext, config, null, false)
        }
    }
}
