package com.baidu.newbridge

/**
 * 计算在展示时保持图片宽高比不变的缩放
 *
 * @param imageWidth The [imageWidth] of the image to get aspect fit for.
 * @param imageHeight The [imageHeight] of the image to get aspect fit for.
 */
class AspectFitCalculator(private val imageWidth: Int, private val imageHeight: Int) {
    private var viewWidth = 0
    private var viewHeight = 0
    private var offsetX = 0f
    private var offsetY = 0f
    private var scale = 1f

    @Synchronized
    private fun recalculate() {
        // The aspect fit is worked out by comparing the width-to-height ratio of the image with
        // that of the view.
        val imageRatio = imageWidth.toFloat() / imageHeight
        val viewRatio = viewWidth.toFloat() / viewHeight
        val newWidth: Int
        val newHeight: Int
        // A view that is relatively wider than the image keeps the full view height and narrows
        // the width. A relatively taller view keeps the full width and shrinks the height.
        if (viewRatio > imageRatio) {
            newWidth = (imageRatio * viewHeight).toInt()
            newHeight = viewHeight
        } else if (viewRatio < imageRatio) {
            newWidth = viewWidth
            newHeight = (viewWidth / imageRatio).toInt()
        } else {
            newWidth = viewWidth
            newHeight = viewHeight
        }
        // The scale is the fitted width divided by the image width. A 400-wide image fitted to
        // 200 wide gives 0.5, and fitted to 800 wide gives 2.
        scale = newWidth.toFloat() / imageWidth
        // Half the unused space centres the fitted rectangle. Dividing by scale converts the
        // offset into the same units that scale applies to.
        val xOffset = (viewWidth - newWidth) / 2f
        offsetX = xOffset / scale
        offsetY = (viewHeight - newHeight) / 2f / scale
    }

    /**
     * 获取图片显示的缩放比例
     *
     * @return The scale value.
     */
    @Synchronized
    fun getScale() = scale

    /**
     * Returns the translate value for the x axis.
     *
     * @return The offset x.
     */
    @Synchronized
    fun getOffsetX() = offsetX

    /**
     * Returns the translate value for the y axis.
     *
     * @return The offset y.
     */
    @Synchronized
    fun getOffsetY() = offsetY

    /**
     * Changes size of current view, recalculates the aspect fit values.
     *
     * @param width The new width of the view.
     * @param height The new height of the view.
     */
    @Synchronized
    fun setViewSize(width: Int, height: Int) {
        // An unchanged size returns early, so repeated layout passes do not recalculate.
        if (viewWidth == width && viewHeight == height) {
            return
        }
        viewWidth = width
        viewHeight = height
        recalculate()
    }

}
