/*
 * Lets the user pick exactly one sex tag and any number of content tags from two grids.
 * getPreferenceList fetches the options, notifies the listener and then fills the grids through
 * setData. The userInfo field switches modes: when it is set, sex options and current tag
 * selections come from userInfo instead of the server, and submitting returns the edited userInfo
 * as JSON to the host Activity. Without userInfo, submitting posts the selection through
 * PreferenceRequest. setUserInfo must be called before getPreferenceList, because setData reads
 * userInfo.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.crm.customui.scrollview.GridViewForScrollView
import com.baidu.crm.customui.scrollview.MaxHeightScrollView
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.PreferenceListener
import com.baidu.newbridge.PreferenceRequest
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.SexAdapter
import com.baidu.newbridge.TagsAdapter
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListItemModel
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListModel
import com.baidu.newbridge.modules.main.main.event.RefreshHomeViewEvent
import com.baidu.newbridge.modules.usercenter.model.UserInfoModel
import com.baidu.yuexia.R
import com.google.gson.Gson

class ContentPreferenceView : BaseView {

    companion object {

        // Embedded layout: no hint, no height cap
        private const val NORMAL_MODE = 0

        // Dialog layout: hint shown, scroll height capped
        private const val FULL_MODE = 1

        /**
         * Exposes FULL_MODE to callers such as the dialog while the constants themselves stay
         * private.
         */
        val fullMode
            get() = FULL_MODE
    }

    private lateinit var scrollView: MaxHeightScrollView
    private lateinit var request: PreferenceRequest

    private lateinit var sexView: GridViewForScrollView
    private lateinit var tagsView: GridViewForScrollView
    private lateinit var hintTv: TextView

    /**
     * When non-null the view works in edit mode: setData reads it, and the data getter writes the
     * selections back into it.
     */
    private var userInfo: UserInfoModel? = null
    var firstAgentId: String? = null

    var listener: PreferenceListener? = null
    /**
     * Acts as the submit button; its selected state shows whether a sex has been chosen.
     */
    var publicLayout: ConstraintLayout? = null

    private var viewType = NORMAL_MODE
    /**
     * Null until a sex is picked or preselected, and submission is refused while it is null.
     */
    private var selectedSexId: Int? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun updateSexSelection() {
        val selected = selectedSexId != null
        publicLayout?.isSelected = selected
    }

    private fun onSubmitClick(context: Context, view: View) {
        if (selectedSexId == null) {
            ToastUtil.show("请点亮性别标签")
            return
        }
        val selected = arrayListOf<Int>()
        // Gathers the ids of tags marked select == 1; the `!!` requires each selected tag to carry
        // an id.
        val tagList = (tagsView.adapter as? TagsAdapter)?.list

        tagList?.forEach {
            if (it.select == 1) {
                selected.add(it.id!!)
            }
        }

        // Without userInfo the choice is sent to the server; otherwise the data getter serializes
        // the edited userInfo, which is returned to the Activity as a result.
        if (userInfo == null) {
            request.submitPreference(selectedSexId, selected, SaveCallback(this))
        } else {
            if (context is Activity) {
                val it = Intent()
                it.putExtra("userInfo", data)
                context.setResult(Activity.RESULT_OK, it)
                context.finish()
            }
        }
    }

    /**
     * On success it sets the "KEY_CONTENT_PREFERENCE_SELECT" flag, posts a home refresh event
     * carrying firstAgentId, and then calls listener.onSaved, which makes the dialog dismiss
     * itself.
     */
    private class SaveCallback(private val view: ContentPreferenceView) : ResponseCallback<Void>() {
        override fun onSuccess(data: Void?) {
            PrefUtil.putBoolean("KEY_CONTENT_PREFERENCE_SELECT", true)
            EventBusHelper.getInstance().post(RefreshHomeViewEvent(view.firstAgentId))
            view.listener?.onSaved()
        }
    }

    /**
     * Toggles a tag: a select of 0 becomes 1 and any other value becomes 0. Items without an id
     * are left unchanged, but the grid is redrawn either way.
     */
    private fun onTagItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val adapter = tagsView.adapter as TagsAdapter
        val item = adapter.getItem(position) as? PreferenceListItemModel
        item?.let { model ->
            model.id?.let { _ ->
                val select = if (model.select == 0) {
                    1
                } else {
                    0
                }
                model.select = select
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Single selection: the tapped item is set to 1 and its id is stored, then every item with a
     * different id is reset to 0. If the position is beyond the list, item stays null, so all
     * items with a non-null id are cleared while selectedSexId keeps its old value.
     */
    private fun onSexItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val adapter = sexView.adapter as SexAdapter
        val list = adapter.list

        var item: PreferenceListItemModel? = null
        if (list != null && list.size > position) {
            item = adapter.getItem(position) as? PreferenceListItemModel
            item?.select = 1
            selectedSexId = item?.id
        }
        list.forEach {
            if (it.id != item?.id) {
                it.select = 0
            }
        }
        adapter.notifyDataSetChanged()
        updateSexSelection()
    }

    /**
     * In edit mode, sex options come from userInfo, and the first one with select == 1 becomes
     * selectedSexId. Server tags are all reset and then re-marked from userInfo's selected ids;
     * for example, server tags 1, 2, 3 with userInfo having tag 2 selected leaves only tag 2
     * selected. A null tag list leaves the tag grid as it was.
     */
    private fun setData(dataModel: PreferenceListModel) {
        if (userInfo != null) {
            val sex = userInfo!!.sexInfo
            val sexAdapter = SexAdapter(context, sex)
            sexView.adapter = sexAdapter
            for (model in sex) {
                if (model.select == 1) {
                    selectedSexId = model.id
                    updateSexSelection()
                    break
                }
            }

            val tagInfo = dataModel.tagInfo
            if (tagInfo != null) {
                tagInfo.forEach { model ->
                    model.select = 0
                }

                val tagsRecords = userInfo!!.tagInfo.filter {
                    it.select == 1
                }
                val tagsRecordsIds = tagsRecords.map { it.id }.toSet()
                tagInfo.forEach { model ->
                    if (tagsRecordsIds.contains(model.id)) {
                        model.select = 1
                    }
                }

                val tagsAdapter = TagsAdapter(context, tagInfo)
                tagsView.adapter = tagsAdapter
            }
        } else {
            val sex = dataModel.sexInfo
            if (sex != null) {
                val sexAdapter = SexAdapter(context, sex)
                sexView.adapter = sexAdapter
                for (model in sex) {
                    if (model.select == 1) {
                        selectedSexId = model.id
                        updateSexSelection()
                        break
                    }
                }
            }

            val tagsList = dataModel.tagInfo
            if (tagsList != null) {
                val tagsAdapter = TagsAdapter(context, tagsList)
                tagsView.adapter = tagsAdapter
            }
        }
    }

    /**
     * Rewrites userInfo in place so its sex and tag select flags match the current UI, then
     * serializes it with Gson. If userInfo is null, Gson yields the string "null".
     */
    val data: String
        get() {
            userInfo?.sexInfo?.forEach { model ->
                if (selectedSexId != null && model.id == selectedSexId) {
                    model.select = 1
                } else {
                    model.select = 0
                }
            }

            val selected = arrayListOf<Int>()
            val tagList = (tagsView.adapter as? TagsAdapter)?.list
            tagList?.forEach {
                if (it.select == 1) {
                    selected.add(it.id!!)
                }
            }

            userInfo?.tagInfo?.forEach {
                if (selected.contains(it.id)) {
                    it.select = 1
                } else {
                    it.select = 0
                }
            }
            return Gson().toJson(userInfo)
        }

    fun setUserInfo(userInfoModel: UserInfoModel) {
        userInfo = userInfoModel
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_content_preference
    }

    /**
     * A null response is routed to onFail with code -1. listener.onLoaded runs before setData, so
     * the dialog is shown before the grids are filled.
     */
    fun getPreferenceList() {
        listener?.onLoading()
        request.fetchPreferenceList(object : ResponseCallback<PreferenceListModel?>() {
            override fun onSuccess(data: PreferenceListModel?) {
                if (data != null) {
                    listener?.onLoaded(data)
                    this@ContentPreferenceView.setData(data)
                } else {
                    onFail(-1, "数据异常")
                }
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                listener?.onError(code, msg)
            }
        })
    }

    /**
     * Looks up the child views, creates the request and wires the click handlers. It ends in
     * NORMAL_MODE, so callers switch to FULL_MODE afterwards.
     */
    override fun init(context: Context) {
        request = PreferenceRequest(context)
        scrollView = findViewById(R.id.scrollView)
        sexView = findViewById(R.id.sexView)
        tagsView = findViewById(R.id.tagsView)
        hintTv = findViewById(R.id.hintTv)
        publicLayout = findViewById(R.id.publicLayout)
        publicLayout?.setOnClickListener {
            onSubmitClick(context, it)
        }
        sexView.setOnItemClickListener { parent, view, position, id ->
            onSexItemClick(parent, view, position, id)
        }
        tagsView.setOnItemClickListener { parent, view, position, id ->
            onTagItemClick(parent, view, position, id)
        }
        setViewType(NORMAL_MODE)
    }

    /**
     * FULL_MODE caps the scroll height at 72% of the screen width, which is converted from px by
     * px2dp; for example, a 1080 px width gives 777 px before conversion. The hint is shown and
     * the height becomes MATCH_PARENT. Otherwise the cap is 0, the hint is hidden and the height
     * is 0.
     */
    fun setViewType(viewType: Int) {
        this.viewType = viewType
        val layoutParams = scrollView.layoutParams as ConstraintLayout.LayoutParams
        if (viewType == FULL_MODE) {
            val maxHeight = DensityUtil2.getScreenWidth(context) * 0.72f
            scrollView.setMaxHeight(DensityUtil2.px2dp(context, maxHeight.toInt()))
            hintTv.visibility = VISIBLE
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            scrollView.setMaxHeight(0)
            hintTv.visibility = GONE
            layoutParams.height = 0
        }
        // Reassigning the params is what applies the new height to the scroll view.
        scrollView.layoutParams = layoutParams
    }

}
