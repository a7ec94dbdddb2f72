/*
 * Shows a like button with its count for one script, keeping its state in the ScriptInitModel
 * passed to setData. A click checks the model and the network before anything else happens.
 * requestLike then logs a click trace, guards against repeats and runs a login check. Once login
 * succeeds, it flips the local state before sending the like request. updateLikeState edits the
 * model, redraws through setData and posts events. onUnLikeEvent applies a state change made
 * elsewhere for the same agentId. setScriptView must be called before any trace is built, since
 * traceMap reads the lateinit scriptView.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.CountFormatter
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.LoginCallback
import com.baidu.newbridge.LoginGuard
import com.baidu.newbridge.MineNumRequest
import com.baidu.newbridge.NetworkUtil
import com.baidu.newbridge.NumberFormatter
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.ViewClickBinder
import com.baidu.newbridge.VibrateUtil
import com.baidu.newbridge.modules.main.main.event.RefreshLikeEvent
import com.baidu.newbridge.modules.main.main.event.ShowLikeListGuidePopEvent
import com.baidu.newbridge.modules.main.main.event.UnLikeEvent
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.yuexia.R
import java.util.HashMap

class LikeView : BaseView {
    private var likePresenter: MineNumRequest? = null

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context, attr: AttributeSet?, defInt: Int) : super(
        context,
        attr,
        defInt
    )

    private var likeIv: ImageView? = null
    private var countTv: TextView? = null
    private lateinit var scriptView: ScriptView
    private var scriptModel: ScriptInitModel? = null

    // 当前剧本类型作品点赞数
    var likeChangeCount = 0

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_like
    }
    override fun init(context: Context) {
        likePresenter = MineNumRequest(context)


        likeIv = findViewById(R.id.likeIv)
        countTv = findViewById(R.id.countTv)
        ViewClickBinder().bindClick(this) { onLikeClick(this, it) }
    }

    //数据反馈到界面
    fun setData(model: ScriptInitModel?, isLike: Boolean = false) {
        scriptModel = model
        // An isKike value of 1 marks the script as liked. Any other value, or a null model, shows
        // it unliked.
        likeIv?.isSelected = (model?.isKike == 1)
        val likeNum = model?.likeNum ?: 0
        // A zero or missing count hides the number instead of showing 0.
        if (likeNum == 0) {
            countTv?.visibility = GONE
        } else {
            countTv?.text = NumberFormatter.formatCount(likeNum)
            countTv?.visibility = VISIBLE
        }
        // The bounce plays only when the caller passes isLike and the new state is liked, so plain
        // data loads stay still.
        if (likeIv?.isSelected == true && isLike) { //同步点赞
            playLikeAnimation()
        }


        val status = model?.story?.publishStatus
        // publishStatus 8 hides the whole view. Any other or missing status shows it.
        if (status != null && status == 8) {
            visibility = GONE
        } else {
            visibility = VISIBLE
        }
    }

    fun setScriptView(scriptView: ScriptView) {
        this.scriptView = scriptView
    }

    private var isLiking = false
    fun requestLike(type: Int, toLike: Boolean = false) {
        val traceData = traceMap
        // type 2 is logged as is_open 0 and every other type as 1. The trace is sent before the
        // guards below, so ignored clicks are logged too.
        traceData["is_open"] = if (type == 2) {
            "0"
        } else {
            "1"
        }
        StatisticsUtil.onClick(
            "aitheatre_chat",
            "like",
            traceData,
            true
        )

        // With toLike, the request is skipped when the button is already liked.
        if (toLike && likeIv?.isSelected == true) {
            return
        }
        // isLiking blocks a second request while a login check is pending. It is cleared on cancel
        // or on success.
        if (isLiking){
            return
        }
        isLiking = true
        LoginGuard.checkLogin(scriptModel?.chatExt?.agentId, "like", object : LoginCallback {
            override fun onCancel() {
                super.onCancel()
                isLiking = false
            }

            override fun onSuccess(isDispatch: Boolean) {
                isLiking = false
                // The state is updated locally before the request is sent. The timestamp is in
                // seconds.
                if (type == 2) {
                    updateLikeState(false)
                } else {
                    updateLikeState(true)
                }
                //请求接口
                likePresenter?.sendLike(
                    scriptModel?.chatExt?.agentId,
                    System.currentTimeMillis() / 1000,
                    type,
                    null,
                    false
                )
            }
        })
        // Posted right after checkLogin is called, without waiting for the login result.
        EventBusHelper.getDefault().post(RefreshLikeEvent())
    }

    /**
     * 上报点赞曝光埋点
     */
    fun reportLikeTrace() {
        val traceData = traceMap
        if (!TextUtils.isEmpty(traceData["script_id"].toString())) {
            if (scriptModel?.isKike == 1) {
                traceData["is_open"] = "1"
            } else {
                traceData["is_open"] = "0"
            }
            StatisticsUtil.onShow(
                "aitheatre_chat",
                "like",
                traceData,
                true
            )
        }
    }

    private val traceMap: HashMap<String, Any?>
        get() {
            // Each read rebuilds the map from the current script model, host activity, chat mode
            // and cIndex.
            val traceData = StatisticsUtil.buildTraceMap(scriptView.scriptPresenter?.scriptModel)
            if (context is ScriptDetailActivity) {
                (context as ScriptDetailActivity).fillCampaignParams(traceData!!)
            } else {
                traceData!!["visit_scene"] = "home"
            }
            if (ChatMode.TYPE_TALK == scriptView.scriptPresenter?.chatMode) {
                traceData["script_mode"] = "chat"
            } else {
                traceData["script_mode"] = "immerse"
            }

            // rec_rank is 1-based: cIndex -1 and 0 both give 1, and cIndex 3 gives 4.
            val index = when (scriptView.cIndex) {
                -1 -> "1"
                0 -> "1"
                else -> scriptView.cIndex + 1
            }
            traceData["rec_rank"] = StringUtils.valueOf(index)
            return traceData
        }

    private fun updateLikeState(isLike: Boolean) {
        if (isLike) {
            scriptModel?.isKike = 1
            if (scriptModel == null) { //防止为空
                scriptModel?.likeNum = 1
            } else {
                scriptModel?.likeNum = scriptModel!!.likeNum + 1
            }

            // Starting from 0, likeChangeCount stays between -1 and 1. Likes raise it only from 0
            // or below, and unlikes lower it only from 0 or above. So like, like, unlike, unlike
            // gives 1, 1, 0, -1.
            if (likeChangeCount <= 0)
                likeChangeCount++

            EventBusHelper.getDefault().post(ShowLikeListGuidePopEvent()) // 去点赞 展示引导气泡
        } else {
            //取消点赞
            scriptModel?.isKike = 0
            // The count never goes below zero on unlike.
            if (scriptModel == null || scriptModel?.likeNum == 0) {
                scriptModel?.likeNum = 0
            } else {
                scriptModel?.likeNum = scriptModel!!.likeNum - 1
            }

            if (likeChangeCount >= 0)
                likeChangeCount--
        }
        // Passing isLike true redraws the icon and count, and plays the bounce when the new state
        // is liked.
        setData(scriptModel, true)
        //收藏列表，点赞一个query点赞列表，取消点赞一个去除
        if (context is ScriptDetailActivity) {
            // Only inside ScriptDetailActivity is the new state broadcast, with the agentId parsed
            // to a Long.
            EventBusHelper.getDefault()
                .post(
                    UnLikeEvent(
                        CountFormatter.parseLong(scriptModel?.chatExt?.agentId),
                        scriptModel?.isKike
                    )
                )

        }
    }

    private fun playLikeAnimation() {
        // Both axes scale from 1 to 1.2 and back over 200 ms on a decelerating curve.
        val animX = ObjectAnimator.ofFloat(likeIv!!, "scaleX", 1.0f, 1.2f, 1f)
        val animY = ObjectAnimator.ofFloat(likeIv!!, "scaleY", 1.0f, 1.2f, 1f)

        val animSet = AnimatorSet()
        animSet.playTogether(animX, animY)
        animSet.duration = 200
        animSet.interpolator = DecelerateInterpolator()
        animSet.start()
    }

    private fun onLikeClick(likeView: LikeView, it: View) {
        // Clicks are ignored until setData has supplied a model.
        if (likeView.scriptModel != null) {
            VibrateUtil.vibrate(50)
            // A selected icon means the click unlikes (type 2); otherwise it likes (type 1).
            val type = if (likeIv?.isSelected == true) {
                2 //取消点赞
            } else {
                1 //点赞
            }
            if (NetworkUtil.isConnected()) {
                likeView.requestLike(type)
            } else {
                ToastUtil.showToast(R.string.page_data_loader_no_network_msg)
            }
        }
    }

    /**
     * 取消点赞或者喜欢，请求后通知更新ui
     */
    fun onUnLikeEvent(queryId: Long?, isKike: Int?) {
        // Only the view whose agentId parses to queryId reacts. isKike 1 applies a like, and
        // anything else, including null, applies an unlike.
        if (CountFormatter.parseLong(scriptModel?.chatExt?.agentId) == queryId) {
            if (isKike != null && isKike == 1) {
                updateLikeState(true)
            } else {
                updateLikeState(false)
            }
        }
    }
}
