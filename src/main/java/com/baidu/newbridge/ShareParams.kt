/*
 * Read-only snapshot of a builder: every property is a val taken from the builder's field of the
 * same name when build runs, and the private constructor leaves build as the only way to make one.
 * The builder starts with zero sizes and position, no source, payload or URI, not from a
 * notification, and no attribution maps.
 */
package com.baidu.newbridge

import android.net.Uri

/**
 * Where a share or an opening came from: the touch point and shared bounds, the source, the
 * payload and the attribution maps. Built with [ShareParamsBuilder].
 */
class ShareParams private constructor(builder: ShareParamsBuilder) {
    val width: Int = builder.width
    val height: Int = builder.height
    val source: String? = builder.source
    val x: Float = builder.x
    val y: Float = builder.y
    val payload: Any? = builder.payload
    val isFromNotification: Boolean = builder.isFromNotification
    val uri: Uri? = builder.uri
    val referrerAttribution: Map<String, Any>? = builder.referrerAttribution
    val deepLinkAttribution: Map<String, Any?>? = builder.deepLinkAttribution
    val shortcutAttribution: Map<String, Any>? = builder.shortcutAttribution
    val componentAttribution: Map<String, Any>? = builder.componentAttribution
    val extraAttribution: Map<String, Any?>? = builder.extraAttribution

    class ShareParamsBuilder {
        var width: Int = 0
        var height: Int = 0
        var source: String? = null
        var x: Float = 0f
        var y: Float = 0f
        var payload: Any? = null
        var isFromNotification: Boolean = false
        var uri: Uri? = null
        var referrerAttribution: Map<String, Any>? = null
        var deepLinkAttribution: Map<String, Any?>? = null
        var shortcutAttribution: Map<String, Any>? = null
        var componentAttribution: Map<String, Any>? = null
        var extraAttribution: Map<String, Any?>? = null

        /**
         * Each build makes a new ShareParams from the builder's current values, so one builder can
         * produce several differing instances.
         */
        fun build(): ShareParams = ShareParams(this)
    }
}
