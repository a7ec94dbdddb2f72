/*
 * One step in a BaseDialog queue. inflate supplies the stub and bind the first feed item; both
 * must happen before shouldShow can pass. showDialog inflates lazily and marks the guide as seen
 * in preferences. setState("active") hides the guide and calls next() so the queue continues.
 */
package com.baidu.newbridge

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.yuexia.R

/**
 * The "swipe up" guide over the home feed, shown once in the first-run queue once the feed has
 * its first script. It ends when the user drags the pager (state "active") or taps it.
 */
class SlideGuideView : BaseDialog() {

    private var viewStub: ViewStub? = null
    private var guideView: View? = null
    private var firstItem: ScriptListItemModel? = null
    /**
     * Guards setState so that one showing advances the queue at most once.
     */
    private var showing = false

    fun inflate(stub: ViewStub) {
        stub.layoutResource = R.layout.view_slide_guide
        viewStub = stub
    }

    /**
     * The first script of the feed; without it there is nothing to swipe past.
     */
    fun bind(item: ScriptListItemModel?) {
        firstItem = item
    }

    override fun shouldShow(): Boolean {
        // The preference defaults to true, so on a fresh install the guide is eligible; showDialog
        // writes false.
        return PrefUtil.getBoolean(KEY_SLIDE_GUIDE, true) && viewStub != null && firstItem != null
    }

    override fun showDialog() {
        // The stub is inflated only on the first show; later shows reuse the stored view, because
        // a ViewStub can be inflated only once.
        val view = guideView ?: viewStub!!.inflate()
        guideView = view
        view.findViewById<TextView>(R.id.slideGuideTv).text = "上滑查看更多剧本"
        view.visibility = View.VISIBLE
        view.setOnClickListener { setState(STATE_ACTIVE) }
        showing = true
        // Cleared as soon as the guide appears, so it is never offered again, even if it is left
        // undismissed.
        PrefUtil.putBoolean(KEY_SLIDE_GUIDE, false)
    }

    /**
     * "active" means the user tried the swipe: the guide hides and the queue moves on.
     */
    fun setState(state: String) {
        // Any other state, or any call while the guide is hidden (such as a second tap), is
        // ignored, so next() is not called twice.
        if (!showing || state != STATE_ACTIVE) {
            return
        }
        showing = false
        guideView?.visibility = View.GONE
        next()
    }

    companion object {
        private const val KEY_SLIDE_GUIDE = "KEY_SLIDE_GUIDE"
        private const val STATE_ACTIVE = "active"
    }
}
