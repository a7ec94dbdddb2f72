/*
 * Lays out a spinner and a white hint text side by side. The spinner's visibility doubles as the
 * refreshing state that the start, stop and query methods read and write.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Header of the home pull-to-refresh: a spinner shown while refreshing and a hint text.
 */
class HomeSwipeRefreshHeadView(context: Context) : LinearLayout(context) {

    private val progressBar = ProgressBar(context)
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Converts 18 dp to px. At density 3 this is 54 px.
        val size = (18 * resources.displayMetrics.density).toInt()
        // Hidden until startRefreshAnim.
        progressBar.visibility = View.GONE
        addView(progressBar, LayoutParams(size, size).apply {
            // A 6 dp gap separates the spinner from the text.
            rightMargin = (6 * resources.displayMetrics.density).toInt()
        })
        textView.setTextColor(Color.WHITE)
        textView.textSize = 13f
        textView.text = "下拉刷新内容"
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Null is passed to the TextView as given.
     */
    fun setText(text: String?) {
        textView.text = text
    }

    fun getText(): CharSequence = textView.text

    fun startRefreshAnim() {
        progressBar.visibility = View.VISIBLE
    }

    fun stopRefreshAnim() {
        progressBar.visibility = View.GONE
    }

    /**
     * Running is read from visibility alone, so it is true exactly between start and stop.
     */
    fun isRefreshAnimRunning(): Boolean = progressBar.visibility == View.VISIBLE
}
