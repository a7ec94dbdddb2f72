/*
 * Holds adapter defaults: three white colors, an optional blur view, all ChatMode values, and two
 * Long slots set to one constant.
 */
package com.baidu.newbridge

import android.graphics.Color
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView

class AdapterParam {
    val colors = intArrayOf(Color.WHITE, Color.WHITE, Color.WHITE)
    var blurView: BlurBgImageView? = null
    val modes = ChatMode.values()
    val colorLongs: Array<Long?> = arrayOfNulls<Long>(2).also {
        it[0] = 0xff00ff00.toLong()
        it[1] = 0xff00ff00.toLong()
    }
}
