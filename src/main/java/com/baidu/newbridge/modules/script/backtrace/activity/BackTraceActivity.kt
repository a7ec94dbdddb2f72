/*
 * Replays a script chat so the user can pick a message and restart the story from it. init reads
 * agentId and finishes at once if it is empty. Otherwise it puts the ScriptView into back mode
 * with TTS off and keeps the restart button dimmed and unclickable until the back-trace callback
 * reports an id other than "-1". Tapping restart logs an event and opens a confirm dialog.
 * Confirming logs a second event, returns the selected id, message and role with result code 100,
 * and closes the activity. The start, stop and destroy lifecycle events are passed on to the
 * ScriptView.
 */
package com.baidu.newbridge.modules.script.backtrace.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.ConfirmDialog
import com.baidu.newbridge.OnPageLoadShowListener
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.main.main.view.model.H5DialogModel
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.yuexia.R

class BackTraceActivity : BaseFragActivity() {

    private lateinit var scriptView: ScriptView
    /**
     * These three fields hold the latest selection from the back-trace callback. The confirm
     * lambda reads them when it runs, so the result carries whatever was selected at confirm time.
     */
    private var selectedMsgId = ""
    private var selectedMsg = ""
    private var selectedRole = ""

    companion object {

    }

    protected override fun getTitleBarColor(): Int {
        return R.color.script_black
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_back_trace
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun initView() {

    }

    override fun initListener() {

    }

    override fun loadData() {

    }

    override fun init() {
        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        var ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            onBackPressed()
        }
        setStatusBarColor(R.color.transparent)
        val agentId = getStringParam("agentId")
        scriptView = findViewById(R.id.scriptView)
        scriptView.setEnableSpeakTTS(false)
        val rlRestart = findViewById<RelativeLayout>(R.id.rlRestart)
        val scriptListItemModel = ScriptListItemModel()
        scriptListItemModel.agentId = agentId
        // This check comes before any listener is set or script is loaded, so an empty id ends the
        // activity without loading anything.
        if (TextUtils.isEmpty(agentId)) {
            finish()
            return
        }
        scriptView.setChatModel(ChatMode.TYPE_BACK)
        scriptView.loadScriptWithDefaults(scriptListItemModel.agentId, false)
        rlRestart.alpha = 0.4f
        rlRestart.tag = ""
        // The listener only ever shows the restart layout; it never hides it again.
        scriptView.setOnPageLoadShowListener(PageLoadListener(rlRestart))
        scriptView.setBackTraceClickCallback { id, msg, role ->
            selectedMsgId = id
            selectedMsg = msg
            selectedRole = role
            // An id of "-1" means no message can be restarted from, so the button is dimmed again.
            if (id != "-1") {
                rlRestart.isClickable = true
                rlRestart.alpha = 1f
            } else {
                rlRestart.isClickable = false
                rlRestart.alpha = 0.4f
            }
        }
        rlRestart.setOnClickListener {
            showRestartDialog()

        }
        // setOnClickListener makes a view clickable, so this line must come after it to keep the
        // button disabled until a message is picked.
        rlRestart.isClickable = false
        scriptView.setFetchStoryNameCallback { storyName ->
            tvTitle.text = storyName
        }

    }

    override fun onPageReady() {

    }

    class PageLoadListener(private val layout: RelativeLayout) : OnPageLoadShowListener {
        override fun onPageLoadShow(loading: Boolean, show: Boolean) {
            if (show) {
                layout.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Starts from the base script params, then adds campaign params if the top activity is a
     * ScriptDetailActivity, or visit_scene "home" otherwise. script_mode is "chat" for TYPE_TALK
     * and "immerse" for any other mode. rec_rank is cIndex plus one, so index 0 gives "1".
     */
    private fun buildTraceMap(): HashMap<String, Any> {
        val traceMap = StatisticsUtil.buildScriptParams(scriptView.scriptPresenter.scriptModel)
        val activity = BaseFragActivity.getTopActivity()
        if (activity is ScriptDetailActivity) {
            activity.fillCampaignParams(traceMap!!)
        } else {
            traceMap!!["visit_scene"] = "home"
        }
        if (ChatMode.TYPE_TALK == scriptView.scriptPresenter.chatMode) {
            traceMap["script_mode"] = "chat"
        } else {
            traceMap["script_mode"] = "immerse"
        }
        scriptView.cIndex
        traceMap["rec_rank"] = StringUtils.safeString(scriptView.cIndex + 1)
        return traceMap
    }

    private fun showRestartDialog() {
        // A single map is shared by both events. specified_recall fires right away with
        // character_name added. When recall_confirm fires later on confirm, it carries that
        // character_name plus recall_list_action.
        val traceMap: HashMap<String, Any> = buildTraceMap()
        traceMap["msg_id"] = StringUtils.safeString(selectedMsgId)
        val h5DialogModel = H5DialogModel()
        h5DialogModel.setTitle("确认从这句话重新开始？")
        h5DialogModel.setMessage("重新开始后，该句之后的对话内容将被清空")
        h5DialogModel.cancel = "取消"
        h5DialogModel.commit = "确定"
        val scriptModel = scriptView.scriptPresenter.scriptModel
        // The dialog theme uses the chapter background color, or white if the model, chapter or
        // color is null.
        val bgColor = scriptModel?.chapter?.bgColor ?: "#FFFFFF"
        h5DialogModel.themeColor = bgColor
        ConfirmDialog().show(context, h5DialogModel) {
            traceMap["recall_list_action"] = "specified"
            StatisticsUtil.onEvent(
                "aitheatre_chat",
                "recall_confirm",
                traceMap
            )
            val intent = Intent()
            intent.putExtra("msgId", selectedMsgId)
            intent.putExtra("msg", selectedMsg)
            intent.putExtra("role", selectedRole)
            // The caller reads the extras msgId, msg and role under result code 100.
            setResult(100, intent)
            finish()
        }
        traceMap["character_name"] = StringUtils.safeString(selectedRole)
        StatisticsUtil.onEvent(
            "aitheatre_chat",
            "specified_recall",
            traceMap
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // init assigns scriptView before the empty-agentId exit, so it is set here even when the
        // activity finished early.
        scriptView.releaseResources()
    }

    override fun onStart() {
        super.onStart()
        scriptView.onReturnToScript()
    }

    override fun onStop() {
        super.onStop()
        scriptView.onPauseScript()
    }
}
