/*
 * Renders a follow/unfollow button whose look is chosen from an integer relation state: 0 and 3
 * show the highlight layout, while 1 and 2 show the normal layout. A tap goes through
 * onButtonClick, which checks login, any pending request and the restriction rules, and may ask
 * for confirmation before startFollowRequest. startFollowRequest shows a Lottie progress and sends
 * the request through FollowPresenter. A successful result updates the view, reports to
 * stateChangeCallback and posts a FollowEvent. Every attached instance is registered on the event
 * bus, so other buttons bound to the same target pick up that event in onEvent. bindData must be
 * called to set the target and state before taps mean anything.
 */
package com.baidu.newbridge.modules.relation.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.ActionRouter
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ConfirmDialog2
import com.baidu.newbridge.DensityUtils
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.FollowEvent
import com.baidu.newbridge.FollowPresenter
import com.baidu.newbridge.FollowResult
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.ToastUtil
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode

/**
 * 关注、取消关注按钮
 */
class FollowButtonView : LinearLayout {

    /**
     * 变量
     */
    private var isRestricted: Boolean = false
    /**
     * Receives (btnType == 1, current state or 0 when null, targetId as a string) on every tap,
     * before any login or state check. A null targetId arrives as "null".
     */
    private var onBtnClickCallback: Function3<Boolean, Int, String, Unit>? = null
    /**
     * Receives (btnType == 1, targetId as a string) only when the unfollow dialog is confirmed,
     * just before the request starts.
     */
    private var onCancelCallback: Function2<Boolean, String, Unit>? = null
    private var targetId: Long? = null
    private var relationState: Int? = null
    /**
     * Only compared against 1 when building callback arguments; the default -1 therefore reports
     * false.
     */
    private var btnType: Int = -1
    /**
     * Receives (new state, true when the result came from this view's own request and false when
     * it came from a bus event, target id).
     */
    private var stateChangeCallback: Function3<Int, Boolean, Long, Unit>? = null

    /**
     * UI
     */
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var normalLayout: RelativeLayout
    private lateinit var normalProgress: LottieAnimationView
    private lateinit var normalText: TextView
    private lateinit var highlightLayout: RelativeLayout
    private lateinit var highlightProgress: LottieAnimationView
    private lateinit var highlightText: TextView

    /**
     * Property initializers run after the super constructor but before either constructor body, so
     * the presenter exists before initView.
     */
    private val presenter: FollowPresenter? = FollowPresenter(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }


    /**
     * A visible progress view is the only in-flight guard, so a second tap during a request is
     * ignored. When the user is not logged in, the click callback has still already fired.
     */
    private fun onButtonClick(context: Context, view: View) {
        onBtnClickCallback?.invoke(btnType == 1, relationState ?: 0, targetId.toString())
        if (!AccountManager.getInstance().isLogin()) {
            //未登录时，直接跳登录
            ActionRouter.startLogin(context, null, null)
            return
        }
        //有关注操作正在执行
        if (normalProgress.visibility == View.VISIBLE || highlightProgress.visibility == View.VISIBLE) {
            return
        }
        //屏蔽规则：已注销用户，不能关注
        if (isRestricted && (relationState == 0 || relationState == 3)) {
            ToastUtil.showToast("无法关注已注销用户")
            return
        }
        //展示取消关注的提示二次弹窗
        if (!canUnfollow() && !isRestricted) {
            showUnfollowDialog {
                //点击“不再关注”
                startFollowRequest()
            }
            return
        }
        startFollowRequest()
    }

    /**
     * 发起关注、取消关注请求
     */
    private fun startFollowRequest() {
        // The spinner replaces the text in whichever layout is visible. If neither is visible, the
        // normal layout's spinner is used.
        if (highlightLayout.visibility == View.VISIBLE) {
            highlightText.visibility = View.INVISIBLE
            highlightProgress.visibility = View.VISIBLE
            highlightProgress.playAnimation()
        } else {
            normalText.visibility = View.INVISIBLE
            normalProgress.visibility = View.VISIBLE
            normalProgress.playAnimation()
        }
    
        // The target is captured now so the response can tell whether bindData switched this view
        // to another target meanwhile. A null id is sent as 0.
        val target = targetId ?: 0L
        
        //关注、取消关注
        presenter?.requestFollow(canUnfollow(), target, object :
            ResponseCallback<FollowResult>() {
            override fun onSuccess(data: FollowResult?) {
                if (data == null) {
                    // A null result is handled as a failure, which restores the pre-request look.
                    onFail("")
                    return
                }
                // The view was rebound to another target while this request was pending, so the
                // result is passed on without touching this view's state.
                if ((targetId ?: 0L) != target) {
                    stateChangeCallback?.invoke(data.relationState ?: 0, true, target)
                    EventBusHelper.getInstance().post(FollowEvent(target, data.relationState ?: 0))
                    return
                }
                // Example: state 1 is tapped and confirmed, and the result carries 0. The view
                // then shows "关注" in the highlight layout. If the result state is null,
                // relationState becomes null, updateStateView changes nothing, and the event still
                // carries 0.
                relationState = data.relationState
                stateChangeCallback?.invoke(data.relationState ?: 0, true, target)
                updateStateView(data.relationState)
                // This view also receives its own event, but onEvent sees the state already equal
                // and skips it, so stateChangeCallback is not called a second time.
                EventBusHelper.getInstance().post(
                    FollowEvent(
                        target,
                        relationState ?: 0
                    )
                )

            }

            override fun onFail(errMsg: String?) {
                super.onFail(errMsg)
                if ((targetId ?: 0L) != target) {
                    return
                }
                // Redrawing the unchanged state hides the spinner and shows the text again. This
                // works only for states 0–3, because no other value matches a branch.
                updateStateView(relationState)
            }
        })
    }

    /**
     * 根据关系状态更新UI
     * @param relationState 关系状态
     */
    private fun updateStateView(relationState: Int?) {
        // Each branch sets both progress views to GONE, which also lifts the in-flight guard in
        // onButtonClick. A null or other state leaves every view as it was.
        when (relationState) {
            0 -> {
                normalLayout.visibility = View.GONE
                highlightLayout.visibility = View.VISIBLE
                highlightText.text = "关注"
                highlightText.visibility = View.VISIBLE
                normalProgress.visibility = View.GONE
                highlightProgress.visibility = View.GONE

            }
            1 -> {
                highlightLayout.visibility = View.GONE
                normalLayout.visibility = View.VISIBLE
                normalText.text = "已关注"
                normalText.visibility = View.VISIBLE
                normalProgress.visibility = View.GONE
                highlightProgress.visibility = View.GONE
            }
            2 -> {
                highlightLayout.visibility = View.GONE
                normalLayout.visibility = View.VISIBLE
                normalText.text = "互相关注"
                normalText.visibility = View.VISIBLE
                normalProgress.visibility = View.GONE
                highlightProgress.visibility = View.GONE
            }
            3 -> {
                normalLayout.visibility = View.GONE
                highlightLayout.visibility = View.VISIBLE
                highlightText.text = "回关"
                highlightText.visibility = View.VISIBLE
                normalProgress.visibility = View.GONE
                highlightProgress.visibility = View.GONE
            }
        }
    }

    /**
     * 展示取消关注弹窗
     * @param callback 点击“不再关注”回调
     */
    private fun showUnfollowDialog(callback: Function0<Unit>) {
        // The callback runs only from the positive button. The negative button and a back-press
        // dismissal both end without a request.
        val dialog = ConfirmDialog2(context)
        dialog.hideTitle()
        dialog.hideMessage()
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_no_follow_tip, null)
        dialog.setCustomView(view)
        dialog.setPositiveButton("不再关注") { dialogInterface, i ->
            onUnfollowConfirmed(callback, dialogInterface, i)
        }
        dialog.setNegativeButton("取消") { dialogInterface, i ->
            onDialogCancel(dialogInterface, i)
        }
        dialog.setCancelable(true)
        // If show throws, the exception is printed and no request is sent.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消关注弹窗确定
     * @param callback 按钮回调
     * @param dialog Dialog
     * @param i 下标
     */
    private fun onUnfollowConfirmed(callback: Function0<Unit>, dialog: DialogInterface, i: Int) {
        // The cancel listener is told before the request starts, while relationState still holds
        // the followed value.
        onCancelCallback?.invoke(btnType == 1, targetId.toString())
        callback.invoke()
    }

    /**
     * 取消关注弹窗取消回调
     * @param dialog Dialog
     * @param i 下标
     */
    private fun onDialogCancel(dialog: DialogInterface, i: Int) {

    }

    /**
     * 当前是否为未关注状态
     * @return 关系状态为 0（关注）或 3（回关）时为 true
     */
    fun canUnfollow(): Boolean = relationState == 0 || relationState == 3

    @SuppressLint("MissingInflatedId")
    fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_follow_button, this, true)
        rootLayout = view.findViewById(R.id.clRoot)
        normalLayout = view.findViewById(R.id.rlTypeNormal)
        normalProgress = view.findViewById(R.id.progressTypeNormal)
        normalText = view.findViewById(R.id.tvTypeNormal)
        highlightLayout = view.findViewById(R.id.rlTypeHighlight)
        highlightProgress = view.findViewById(R.id.progressHighlight)
        highlightText = view.findViewById(R.id.tvHighlight)
        // The click target is the inner root, not this LinearLayout itself.
        rootLayout.setOnClickListener { onButtonClick(context, it) }
        setStyle(ButtonStyle.NORMAL)
    }

    /**
     * 绑定关系状态、UI刷新
     * @param target 关注对象ID
     * @param state 关系状态
     * @param isRestricted 是否为已注销用户
     * @param btnType 按钮类型
     */
    fun bindData(target: Long?, state: Int?, isRestricted: Boolean, btnType: Int = -1) {
        // Binding does not cancel an in-flight request. A late response for a different target
        // does not write its result to this view.
        targetId = target
        // Unlike onEvent and request results, binding redraws the view without calling
        // stateChangeCallback.
        relationState = state
        this.isRestricted = isRestricted
        this.btnType = btnType
        updateStateView(relationState)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check keeps repeated attach cycles from registering this view twice.
        if (!EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach stops a detached view from receiving events.
        if (EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FollowEvent) {
        // Events for other targets are ignored. When targetId is null, only an event whose id is
        // also null could match.
        if (event.targetId == targetId) {
            //和本地数据不同时，更新UI
            if (relationState != event.relationState) {
                relationState = event.relationState
                relationState?.apply {
                    // The second argument is false here, which separates bus updates from this
                    // view's own request.
                    stateChangeCallback?.invoke(this, false, targetId ?: 0)
                }
                updateStateView(event.relationState)
            }
        }
    }

    fun setOnBtnClickListener(call: Function3<Boolean, Int, String, Unit>) {
        onBtnClickCallback = call
    }

    fun setOnCancelClickListener(call: Function2<Boolean, String, Unit>){
        onCancelCallback = call
    }

    fun setStateChangeCallback(call: Function3<Int, Boolean, Long, Unit>) {
        stateChangeCallback = call
    }

    /**
     * 设置按钮样式
     * @param btnStyle 按钮样式
     */
    fun setStyle(btnStyle: ButtonStyle) {
        // DARK is the only style that sets the normal spinner's animation. Switching from DARK to
        // NORMAL or LARGE keeps the dark animation.
        when (btnStyle) {
            ButtonStyle.DARK -> {
                highlightText.setTextColor(Color.parseColor("#FFFFFF"))
                highlightLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_btn_relation_unfollow))
                normalText.setTextColor(Color.parseColor("#FFFFFF"))
                normalLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_btn_relation_follow_dark))
                normalProgress.setAnimation("lottie/ugc_publish_loading.json")
                highlightText.setPadding(
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f),
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f)
                )
                normalText.setPadding(
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f),
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f)
                )
                highlightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.440001f)
                normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.440001f)
            }
            ButtonStyle.NORMAL -> {
                highlightText.setTextColor(Color.parseColor("#FFFFFF"))
                highlightLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_btn_relation_unfollow))
                normalText.setTextColor(Color.parseColor("#272933"))
                normalLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_btn_relation_follow))
                highlightText.setPadding(
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f),
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f)
                )
                normalText.setPadding(
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f),
                    DensityUtils.dp2px(12.18f), DensityUtils.dp2px(5.2200003f)
                )
                highlightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.440001f)
                normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.440001f)
            }
            // LARGE differs from NORMAL only in wider horizontal padding (18.27 against 12.18 dp)
            // and larger text (12.18 against 10.44 sp).
            ButtonStyle.LARGE -> {
                highlightText.setTextColor(Color.parseColor("#FFFFFF"))
                highlightLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_btn_relation_unfollow))
                normalText.setTextColor(Color.parseColor("#272933"))
                normalLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_btn_relation_follow))
                highlightText.setPadding(
                    DensityUtils.dp2px(18.27f), DensityUtils.dp2px(5.2200003f),
                    DensityUtils.dp2px(18.27f), DensityUtils.dp2px(5.2200003f)
                )
                normalText.setPadding(
                    DensityUtils.dp2px(18.27f), DensityUtils.dp2px(5.2200003f),
                    DensityUtils.dp2px(18.27f), DensityUtils.dp2px(5.2200003f)
                )
                highlightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.18f)
                normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.18f)
            }
        }
    }

    /**
     * 按钮样式
     */
    enum class ButtonStyle {
        /**
         * 正常（默认）
         */
        NORMAL,

        /**
         * 暗色
         */
        DARK,

        /**
         * 大
         */
        LARGE,

    }

    companion object {
        /**
         * True exactly for the states drawn in the normal layout. For 0–3 it is the opposite of
         * canUnfollow, but null or other values give false in both.
         */
        fun isFollowingState(state: Int?): Boolean {
            return state == 1 || state == 2
        }

    }

}
