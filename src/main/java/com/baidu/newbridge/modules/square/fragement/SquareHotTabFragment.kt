/*
 * Builds the featured tab as a vertical stack of section rows, loaded in one request with no
 * paging. load shows the loading view and asks SquareRequest for the featured data. On success the
 * data goes to bindSections and to the square page. On failure the error view is shown, and
 * tapping it calls load again. A reply with no body is handled as a failure with code -1.
 */
package com.baidu.newbridge.modules.square.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.newbridge.PageView
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.SquareRequest
import com.baidu.newbridge.modules.square.model.tab.SquareHotTabData
import com.baidu.newbridge.modules.square.view.lpic.LargePicStyleContainer
import com.baidu.newbridge.modules.square.view.spic.SmallPicStyleContainer
import com.baidu.yuexia.R

/**
 * The featured (精选) tab of the square: sections of scripts, each a horizontal row of large
 * (style 1) or small pictures. The result (or failure) is also reported to the square page.
 */
class SquareHotTabFragment : Fragment() {

    private var pageView: PageView? = null
    private var tabName: String? = null
    /**
     * Holds one row per section. Both lateinit views are set in onViewCreated before the first
     * load, so load and bindSections must not run earlier.
     */
    private lateinit var sectionLayout: LinearLayout
    private lateinit var loadingView: PageLoadingView

    fun setPageView(pageView: PageView) {
        this.pageView = pageView
    }

    fun setTabName(tabName: String) {
        this.tabName = tabName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_square_hot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sectionLayout = view.findViewById(R.id.sectionLayout)
        loadingView = view.findViewById(R.id.hotPageLoading)
        // A retry after an error repeats the whole request.
        loadingView.setOnErrorViewClickListener { load() }
        load()
    }

    private fun load() {
        loadingView.showLoading()
        SquareRequest(requireContext()).getHot(object : ResponseCallback<SquareHotTabData?>() {
            override fun onSuccess(data: SquareHotTabData?) {
                if (data == null) {
                    onFail(-1, "服务异常")
                    return
                }
                bindSections(data)
                pageView?.onSuccess(data)
            }

            override fun onFail(errno: Int, errmsg: String?) {
                loadingView.showError(errmsg)
                pageView?.onLoadFailed(errno, errmsg, SquareHotTabData::class)
            }
        })
    }

    private fun bindSections(data: SquareHotTabData) {
        // The reply may arrive after the fragment is detached, when requireContext would throw, so
        // nothing is built then.
        if (!isAdded) {
            return
        }
        // Clearing first keeps a retry or a second load from stacking the new sections under the
        // old ones.
        sectionLayout.removeAllViews()
        val sections = data.sections
        if (sections.isNullOrEmpty()) {
            // A null or empty section list leaves the loading view showing its empty message
            // instead of rows.
            loadingView.showEmptyMessage("暂无内容")
            return
        }
        loadingView.hide()
        for (section in sections) {
            // Only style 1 is large; 0, 2 or any other value gets the small-picture row.
            val container: View = if (section.style == 1) {
                LargePicStyleContainer(requireContext(), null).apply { setData(section) }
            } else {
                SmallPicStyleContainer(requireContext(), null).apply { setData(section) }
            }
            // Each row spans the full width and takes the height its content needs.
            sectionLayout.addView(container, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }
}
