/*
 * Chained setters fill fields, and show() turns them into a view. It inflates one layout, maps
 * items to URLs for the pager, sets button and indicator visibility, wires the clicks and replaces
 * the activity's content. Visibility, height and start page are read once inside show(). The
 * download listener, action handler and select listener are read when a button is clicked, so
 * setting them later still takes effect.
 */
package com.baidu.newbridge

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.baidu.newbridge.activity.image.pre.ImageDetailViewPageAdapter
import com.baidu.yuexia.R

/**
 * A full-screen image pager set up as a builder and shown as the whole content of an activity:
 * an "n/m" indicator, and optional download and select buttons for the image shown.
 */
class ImagePreview private constructor() {
    /**
     * Required: show() throws IllegalStateException while this is null.
     */
    private var activity: Activity? = null
    private var images: List<ImageItem> = emptyList()
    private var defaultPosition = 0
    private var showDownloadButton = true
    private var showSelectButton = false
    private var fullHeight = false
    private var showIndicator = true
    private var downloadListener: OnImageDownloadListener? = null
    /**
     * When null, each download click creates a new ImageActionHandler on the host activity.
     */
    private var actionHandler: ImageActionHandler? = null
    private var selectListener: OnImageSelectListener? = null

    fun setActivity(activity: Activity): ImagePreview {
        this.activity = activity
        return this
    }

    fun setImages(images: List<ImageItem>?): ImagePreview {
        this.images = images ?: emptyList()
        return this
    }

    fun setDefaultPosition(position: Int): ImagePreview {
        defaultPosition = position
        return this
    }

    fun setShowDownloadButton(show: Boolean): ImagePreview {
        showDownloadButton = show
        return this
    }

    fun setShowSelectButton(show: Boolean): ImagePreview {
        showSelectButton = show
        return this
    }

    /**
     * With full height the images also cover the status bar area.
     */
    fun setFullHeight(fullHeight: Boolean): ImagePreview {
        this.fullHeight = fullHeight
        return this
    }

    fun setShowIndicator(show: Boolean): ImagePreview {
        showIndicator = show
        return this
    }

    fun setDownloadListener(listener: OnImageDownloadListener?): ImagePreview {
        downloadListener = listener
        return this
    }

    fun setActionHandler(handler: ImageActionHandler?): ImagePreview {
        actionHandler = handler
        return this
    }

    fun setSelectListener(listener: OnImageSelectListener?): ImagePreview {
        selectListener = listener
        return this
    }

    fun show() {
        val host = activity ?: throw IllegalStateException("ImagePreview needs an activity")
        val root = LayoutInflater.from(host).inflate(R.layout.view_image_preview, null)
        // Turning fitsSystemWindows off lets the layout extend under the system bars; that is how
        // full height is done.
        root.fitsSystemWindows = !fullHeight
        val pager = root.findViewById<ViewPager>(R.id.previewPager)
        val indicator = root.findViewById<TextView>(R.id.previewIndicator)
        val downloadBtn = root.findViewById<TextView>(R.id.previewDownload)
        val selectBtn = root.findViewById<TextView>(R.id.previewSelect)
        // One URL per item keeps pager positions equal to item indices: originUrl, else
        // thumbnailUrl, else an empty string.
        val urls = images.map { it.originUrl ?: it.thumbnailUrl ?: "" }
        pager.adapter = ImageDetailViewPageAdapter(host, urls)
        // Clamps the start page: 7 with 3 images gives 2, and -1 gives 0. maxOf keeps the range
        // valid for an empty list, where coerceIn would throw on 0..-1.
        val start = defaultPosition.coerceIn(0, maxOf(0, urls.size - 1))
        indicator.visibility = if (showIndicator && urls.size > 1) View.VISIBLE else View.GONE
        downloadBtn.visibility = if (showDownloadButton) View.VISIBLE else View.GONE
        selectBtn.visibility = if (showSelectButton) View.VISIBLE else View.GONE
        updateIndicator(indicator, start, urls.size)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateIndicator(indicator, position, urls.size)
            }
        })
        downloadBtn.setOnClickListener { view ->
            val position = pager.currentItem
            val listener = downloadListener
            // A listener whose interceptDownload returns true takes over, and the default save is
            // skipped. onDownload is called either way, after the save has only been started.
            if (listener == null || !listener.interceptDownload()) {
                (actionHandler ?: ImageActionHandler(host)).download(urls.getOrNull(position))
            }
            listener?.onDownload(host, view, position)
        }
        selectBtn.setOnClickListener {
            selectListener?.onSelect(host, urls.getOrNull(pager.currentItem))
        }
        host.setContentView(root)
        pager.currentItem = start
    }

    private fun updateIndicator(indicator: TextView, position: Int, count: Int) {
        // Positions are 0-based but shown 1-based: position 2 of 5 shows "3/5".
        indicator.text = (position + 1).toString() + "/" + count
    }

    companion object {
        @JvmStatic
        fun create(): ImagePreview {
            return ImagePreview()
        }
    }
}
