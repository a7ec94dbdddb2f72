/*
 * Gives static access to the application Context and resolves drawables and colors by resource
 * name at run time.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.baidu.newbridge.application.NewBridgeApplication

/**
 * 应用级 Context 及按名称取资源
 */
object AppContext {
    @JvmStatic
    fun get(): Context {
        return NewBridgeApplication.context
    }

    @JvmStatic
    fun getContext(): Context {
        return get()
    }

    /**
     * 按 drawable 资源名取图，名称不存在时返回 null
     */
    @JvmStatic
    fun getDrawable(name: String?): Drawable? {
        if (name.isNullOrEmpty()) {
            return null
        }
        val context = get()
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }

    @JvmStatic
    fun getColor(resId: Int): Int {
        return ContextCompat.getColor(get(), resId)
    }

    /**
     * "#RRGGBB" / "#AARRGGBB" 直接解析，否则按 color 资源名取色；都取不到时为透明
     */
    @JvmStatic
    fun getColor(name: String?): Int {
        if (name.isNullOrEmpty()) {
            return Color.TRANSPARENT
        }
        if (name.startsWith("#")) {
            // Color.parseColor throws IllegalArgumentException for a malformed value starting with
            // "#"; only the lookup by name falls back to transparent.
            return Color.parseColor(name)
        }
        val context = get()
        val id = context.resources.getIdentifier(name, "color", context.packageName)
        // An unknown color name gives Color.TRANSPARENT, which is 0.
        return if (id == 0) Color.TRANSPARENT else ContextCompat.getColor(context, id)
    }
}
