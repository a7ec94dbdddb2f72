/*
 * Shows an overlay panel for a script's result, with buttons to play again, go to the next one, or
 * share. init wires the child views once and chooses the next button's label and icon by whether
 * the hosting context is ScriptDetailActivity. setData fills the image area from a ScriptInitModel
 * and only then makes the panel visible. Actions are not handled here but forwarded to two
 * optional listeners, onPassViewClickListener for again, next and close, and onShareListener for
 * sharing.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.offline.utils.ListUtils
import com.baidu.yuexia.R

class PassView : BaseView {

    private lateinit var passImageView: PassImageView
    private lateinit var shareLayout: LinearLayout
    private lateinit var nextLayout: LinearLayout
    private lateinit var shareTextView: TextView
    private lateinit var nextTv: TextView
    private lateinit var againIv: ImageView
    private lateinit var nextIv: ImageView
    private lateinit var scriptData: ScriptInitModel
    private var loading = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_pass
    }

    override fun init(context: Context?) {
        passImageView = findViewById(R.id.passImageView)
        againIv = findViewById(R.id.againIv)
        nextLayout = findViewById(R.id.nextLayout)
        shareLayout = findViewById(R.id.shareLayout)
        nextTv = findViewById(R.id.nextTv)
        shareTextView = findViewById(R.id.sharetv)
        nextIv = findViewById(R.id.nextIv)
        // The host decides what the next button does: inside ScriptDetailActivity it leaves the
        // screen, so it reads "退出对话" with no arrow; elsewhere it moves to the next script and
        // reads "下一个" with the arrow shown.
        if (this.context is ScriptDetailActivity) {
            nextTv.text = "退出对话"
            nextIv.visibility = GONE
        } else {
            nextTv.text = "下一个"
            nextIv.visibility = VISIBLE
        }
        shareLayout.setOnClickListener {
            notifyShare()
        }
        // Swallow clicks so they don't reach the views underneath
        this.setOnClickListener {

        }
        // Calls onPassAgain before onClose, then hides the panel itself, so it hides even when no
        // listener is set.
        againIv.setOnClickListener {
            onPassViewClickListener?.onPassAgain()
            onPassViewClickListener?.onClose()
            this.visibility = GONE
        }
        // Inside ScriptDetailActivity this only presses back and notifies no listener. Elsewhere
        // it calls onPassNext then onClose but does not hide the panel, so the listener must hide
        // it if needed.
        nextLayout.setOnClickListener {
            if (this.context is ScriptDetailActivity) {
                (this.context as Activity).onBackPressed()
            } else {
                onPassViewClickListener?.onPassNext()
                onPassViewClickListener?.onClose()
            }

        }

    }

    /**
     * Needs init to have run first, because the lateinit views are used here. Each call replaces
     * the stored data and rebinds.
     */
    fun setData(data: ScriptInitModel) {
        scriptData = data
        loading = false
        var iconUrl = ""
        // When roleList is null or empty, iconUrl stays an empty string. Otherwise the last role
        // is used: for roles a, b, c the figure comes from c. A last element that is not a
        // RoleInfo makes the cast throw.
        if (!ListUtils.isEmpty(data.roleList)) {
            val roleInfo = data.roleList[data.roleList.size - 1] as RoleInfo
            iconUrl = roleInfo.figure
        }
        // story is read without a null check, while chapter and progress may be null, which passes
        // a null maskColor or count to bind.
        val storyName = data.story.name
        val cover = data.story.cover
        val color = data.chapter?.bgColorAz
        val toastMsg = data.progress?.toast
        // roleUrl is passed as null, so iconUrl is not used for the image here.
        passImageView.bind(
            title = storyName,
            bgUrl = cover,
            maskColor = color,
            roleUrl = null,
            count = toastMsg,
        )
        visibility = VISIBLE
    }

    interface PassViewActionListener {
        fun onPassAgain()

        fun onPassNext()

        fun onClose()

    }

    var onPassViewClickListener: PassViewActionListener? = null

    /**
     * Only onShareToggle is called in this class, always with true.
     */
    interface PassShareListener {
        fun onShareToggle(open: Boolean)

        fun onShareSelected(shareType: String)
    }

    var onShareListener: PassShareListener? = null

    /**
     * Public so callers can open sharing the same way the share button does.
     */
    fun notifyShare() {
        this.onShareListener?.onShareToggle(true)
    }

}
