/*
 * Copies share-related inputs into a fresh ShareParams builder and returns it unbuilt, so the
 * caller can still adjust fields before building.
 */
package com.baidu.newbridge

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri

object AttributionFactory {
    @JvmStatic
    fun buildAttribution(
        componentAttribution: Map<String, Any>,
        shortcutAttribution: Map<String, Any>,
        referrerAttribution: Map<String, Any>?,
        extraAttribution: Map<String, Any?>?,
        reactShareBoundData: Rect?,
        source: String?,
        reactTouchPoint: PointF?,
        deepLinkAttribution: Map<String, Any?>?,
        payload: Any?,
        isFromNotification: Boolean,
        uri: Uri?
    ): ShareParams.ShareParamsBuilder {
        val builder = ShareParams.ShareParamsBuilder()
        // A null Rect leaves width and height at the builder's defaults; otherwise they are the
        // rect's extents, e.g. Rect(10, 20, 110, 70) gives 100 by 50.
        if (reactShareBoundData != null) {
            builder.width = reactShareBoundData.width()
            builder.height = reactShareBoundData.height()
        }
        builder.source = source
        // Touch coordinates are copied only when a point is given, while the maps, payload and uri
        // are assigned even when null.
        if (reactTouchPoint != null) {
            builder.x = reactTouchPoint.x
            builder.y = reactTouchPoint.y
        }
        builder.payload = payload
        builder.isFromNotification = isFromNotification
        builder.uri = uri
        builder.referrerAttribution = referrerAttribution
        builder.deepLinkAttribution = deepLinkAttribution
        builder.shortcutAttribution = shortcutAttribution
        builder.componentAttribution = componentAttribution
        builder.extraAttribution = extraAttribution
        return builder
    }
}
