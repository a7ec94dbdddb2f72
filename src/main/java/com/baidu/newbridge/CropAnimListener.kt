/*
 * Both methods have no default body, so an implementer must handle onAnimStart and onAnimEnd.
 */
package com.baidu.newbridge

/**
 * Start and end of a crop view's rotate or reset animation.
 */
interface CropAnimListener {
    fun onAnimStart()

    fun onAnimEnd()
}
