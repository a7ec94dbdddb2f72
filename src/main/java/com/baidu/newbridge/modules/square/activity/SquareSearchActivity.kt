/*
 * Runs a search screen for square list content. The text field feeds a keyword into
 * SearchPresenter, which loads paged results into a PageListView, and this activity reacts through
 * the PageView callbacks onSuccess and onFailed. The keyword falls back to the presetWord launch
 * param whenever the field is emptied or submitted blank. Two sort toggles act as a radio pair
 * that switches the presenter's sort type and reloads. They are shown only after a non-empty
 * result. When a filled field loses focus, a TextView copy of its text takes its place, and
 * analytics events are recorded for sorting, searching, returning and page stops.
 */
package com.baidu.newbridge.modules.square.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.LoadingConfig
import com.baidu.newbridge.ModelType
import com.baidu.newbridge.PageView
import com.baidu.newbridge.SearchPresenter
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.square.model.SquareListModel
import com.baidu.yuexia.R
import java.util.HashMap

class SquareSearchActivity : LoadingBaseActivity(), PageView {
    /**
     * Read from the "presetWord" launch param and may be null; it serves as the hint and as the
     * fallback keyword when the field is empty.
     */
    private var presetWord: String? = null
    private lateinit var searchEdt: EditText
    private lateinit var ellipsizeTv: TextView
    private lateinit var clearIv: ImageView
    private lateinit var searchTv: TextView
    private lateinit var latestSortTv: TextView
    private lateinit var synthesisSortTv: TextView
    private lateinit var listView: PageListView
    /**
     * Built with this activity as its PageView, so results come back through onSuccess and
     * onFailed; it holds the keyword and sort type that loadSearchResult uses.
     */
    private val searchPresenter: SearchPresenter = SearchPresenter(this)

    override fun isTitleBarEnabled(): Boolean {
        return true
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_square_search
    }

    override fun initExtraViews() {
        setImmersiveStatusBar(true)
        hideTitleBar()
        searchPresenter.setListType(1)
        presetWord = getStringParam("presetWord")
        searchEdt = findViewById(R.id.searchEdt)
        ellipsizeTv = findViewById(R.id.ellipsizeTv)
        clearIv = findViewById(R.id.clearIv)
        latestSortTv = findViewById(R.id.latestSortTv)
        synthesisSortTv = findViewById(R.id.synthesisSortTv)
        // Comprehensive sort starts selected; both sort handlers read isSelected so that a tap on
        // the already active option is ignored.
        synthesisSortTv.isSelected = true
        searchTv = findViewById(R.id.searchTv)
        listView = findViewById(R.id.listView)
        listView.setPageLoadingViewBg(R.color._f5f6f9)
        listView.setCustomerRefreshLottieRes("lottie/push-loading-grey.json")
        // Inflated with a null root, so it is not attached here; PageListView receives it as its
        // empty-state view.
        val view = LayoutInflater.from(this).inflate(R.layout.empty_square_search, null)
        listView.setCustomEmptyView(view)
        listView.setDefaultNotMoreMsg("已经到底了～")
        val config = LoadingConfig()
        config.lottieAnimation = "lottie/square_list_pull_up.json"
        listView.getListView().setCurrentConfig(config)
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            onBackPressed()
        }
        clearIv.setOnClickListener {
            resetSearch()
        }
        searchTv.setOnClickListener {
            doSearch()
        }
        synthesisSortTv.setOnClickListener {
            // The guard stops a repeat query when the active sort is tapped again.
            if (!synthesisSortTv.isSelected) {
                synthesisSortTv.isSelected = true
                latestSortTv.isSelected = false
                // Sort type 1 is paired with the "comprehensive" event and type 2 with "latest";
                // each switch reloads with the current keyword.
                searchPresenter.setSortType(1)
                loadSearchResult()
                val map = HashMap<String, Any?>()
                map["sort_method"] = "comprehensive"
                StatisticsUtil.trackEvent("result_page", "result_rank", map)
            }
        }
        latestSortTv.setOnClickListener {
            if (!latestSortTv.isSelected) {
                synthesisSortTv.isSelected = false
                latestSortTv.isSelected = true
                searchPresenter.setSortType(2)
                loadSearchResult()
                val map = HashMap<String, Any?>()
                map["sort_method"] = "latest"
                StatisticsUtil.trackEvent("result_page", "result_rank", map)
            }
        }
        searchEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val hasText = s.isNotEmpty()
                if (hasText) {
                    clearIv.visibility = View.VISIBLE
                    searchTv.visibility = View.VISIBLE
                    searchPresenter.setKeyword(s.toString())
                } else {
                    clearIv.visibility = View.GONE
                    searchTv.visibility = View.GONE
                    searchPresenter.setKeyword(presetWord)
                    resetSearch(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

        })
        // Any editor action, including the keyboard's search key, submits; returning true consumes
        // the event.
        searchEdt.setOnEditorActionListener { _, _, _ ->
            doSearch()
            true
        }
        searchEdt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ellipsizeTv.visibility = View.GONE
                searchEdt.visibility = View.VISIBLE
            } else {
                // With text present, the copy TextView shows it and the field becomes INVISIBLE
                // rather than GONE, keeping its layout space.
                if (!TextUtils.isEmpty(searchEdt.text)) {
                    ellipsizeTv.text = searchEdt.text
                    ellipsizeTv.visibility = View.VISIBLE
                    searchEdt.visibility = View.INVISIBLE
                } else {
                    ellipsizeTv.visibility = View.GONE
                    searchEdt.visibility = View.VISIBLE
                }
            }
        }
        ellipsizeTv.setOnClickListener {
            searchEdt.visibility = View.VISIBLE
            searchEdt.requestFocus()
            // Posting defers the cursor move and the keyboard until after the focus request is
            // handled; the cursor goes to the end of the existing text.
            searchEdt.post {
                if (!TextUtils.isEmpty(searchEdt.text)) {
                    try {
                        searchEdt.setSelection(searchEdt.text.length)
                    } catch (e: Exception) {
                    }
                }
                KeyboardUtil.showSoftInput(searchEdt)
            }
            StatisticsUtil.trackClick("result_page", "search_box")
        }
        // Touching this view drops focus, which fires the focus listener above, and hides the
        // keyboard; returning false lets the touch pass on.
        findViewById<View>(R.id.tempView).setOnTouchListener { _, _ ->
            if (searchEdt.hasFocus()) {
                searchEdt.clearFocus()
                KeyboardUtil.hideSoftInput(searchEdt)
            }
            false
        }
        // The preset word is set only as a hint, so the field looks empty while the presenter
        // already holds the preset as its keyword.
        if (!TextUtils.isEmpty(presetWord)) {
            searchEdt.hint = presetWord
            searchPresenter.setKeyword(presetWord)
        }
        val word = getStringParam("word")
        // A "word" param fills the field and searches at once. Otherwise the field takes focus for
        // typing.
        if (!TextUtils.isEmpty(word)) {
            searchEdt.setText(word)
            searchPresenter.setKeyword(word)
            loadSearchResult()
        } else {
            searchEdt.requestFocus()
        }
    }

    override fun onErrorRetry() {

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The trimmed field text picks the return type: blank gives "cancel_search" and anything else
     * gives "cancel_result".
     */
    override fun onBackPressed() {
        super.onBackPressed()
        KeyboardUtil.hideSoftInput(searchEdt)
        val map = HashMap<String, Any?>()
        if (TextUtils.isEmpty(searchEdt.text.toString().trim())) {
            map["return_type"] = "cancel_search"
            StatisticsUtil.trackEvent("result_page", "return", map)
        } else {
            map["return_type"] = "cancel_result"
            StatisticsUtil.trackEvent("result_page", "return", map)
        }
    }

    override fun onStop() {
        super.onStop()
        trackPage("result_page")
    }

    /**
     * Hides the sort toggles and the copy TextView and clears the list. With requestFocus true, as
     * from the clear button, emptying the text also fires the watcher's empty branch, which calls
     * this again with false, before focus and the keyboard return.
     */
    private fun resetSearch(requestFocus: Boolean = true) {
        synthesisSortTv.visibility = View.GONE
        latestSortTv.visibility = View.GONE
        ellipsizeTv.visibility = View.GONE
        searchEdt.visibility = View.VISIBLE
        listView.hindBottomLoading()
        listView.cleanData()
        listView.setPageLoadingViewGone()
        if (requestFocus) {
            searchEdt.setText("")
            searchEdt.requestFocus()
            KeyboardUtil.showSoftInput(searchEdt)
        }
    }

    /**
     * Example: with a blank field and presetWord "abc", the field is set to "abc", the watcher
     * sets the keyword, and the search runs for "abc".
     */
    private fun doSearch() {
        // Fall back to the preset word when nothing was typed
        if (searchEdt.text.toString().isEmpty()) {
            searchEdt.setText(presetWord)
        }
        searchPresenter.setKeyword(searchEdt.text.toString())
        loadSearchResult()
        trackSearchConfirm()
    }

    private fun loadSearchResult() {
        // A null, empty or whitespace-only keyword shows a toast and loads nothing.
        if (TextUtils.isEmpty(searchPresenter.getKeyword()?.trim())) {
            ToastUtil.showToast("请输入感兴趣的内容")
            return
        }
        searchPresenter.startSearch(listView)
        // Focus is cleared after the search starts, so the focus listener swaps a filled field for
        // its read-only copy.
        searchEdt.clearFocus()
        KeyboardUtil.hideSoftInput(searchEdt)
    }

    override fun onSuccess(data: Any?) {
        // Only SquareListModel results are handled. The sort toggles appear only for a non-empty
        // list, and "any_result" is "1" for a non-empty list and "0" for an empty one.
        if (data is SquareListModel) {
            val param = HashMap<String, Any?>()
            val empty = CollectionUtil.isEmpty(data.list)
            if (empty) {
                synthesisSortTv.visibility = View.GONE
                latestSortTv.visibility = View.GONE
                param["any_result"] = "0"
            } else {
                synthesisSortTv.visibility = View.VISIBLE
                latestSortTv.visibility = View.VISIBLE
                param["any_result"] = "1"
            }
            StatisticsUtil.trackPageParams("result_page", param)
        }

    }

    /**
     * A failed load hides the sort toggles, just like an empty result.
     */
    override fun onFailed(requestId: Int, error: String?, from: ModelType<*>) {
        synthesisSortTv.visibility = View.GONE
        latestSortTv.visibility = View.GONE
    }

    private fun trackSearchConfirm() {
        // Skips tracking only when the keyword is null; an empty keyword is still recorded.
        if (searchPresenter.getKeyword() != null) {
            val map = HashMap<String, Any?>()
            map["search_from"] = "search_result"
            val query: String = searchPresenter.getKeyword()!!
            map["search_query"] = query
            StatisticsUtil.trackEventWithFlag("result_page", "search_confirm", map, true)
        }
    }

    companion object

}
