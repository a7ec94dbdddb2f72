/*
 * Shows up to two suggested replies under a chat message, with loading, content and error states
 * chosen from the bound model. The host must call setModelTypes, setChooseCallback and
 * setSuggestionRetryCallback first, because the lateinit values they fill are read during binding
 * or clicks and throw if unset. setChildView switches between the loading and content layouts,
 * wires each reply card to the choose callback, paints backgrounds from smartColorArr, fills the
 * reply texts and sends tracking once per model. Its last step applies the error state, which can
 * swap the first card's click handler for retry.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.ColorHelper
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.modules.main.main.home.model.chat.HintSuggestionModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatHintView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.view.imageview.IntersectionImageView
import com.baidu.newbridge.view.textview.SCTextView
import com.baidu.yuexia.R

import kotlin.math.min

class HintSuggestionView : BaseChatHintView<HintSuggestionModel> {
    private var spaceView: Space? = null
    private var contentLayout: ConstraintLayout? = null
    private var loadingLayout: LinearLayout? = null
    private var errLayout:LinearLayout?=null
    private var loadLottie: LottieAnimationView? = null
    private var intersectionImg:IntersectionImageView?=null
    private var intersectionImg2:IntersectionImageView?=null
    private var intersectionImg3:IntersectionImageView?=null
    private var tvContent1: SCTextView? = null
    private var tvContent2: SCTextView? = null
    /**
     * Pairs index for index with clArr: position 0 is the first reply text and card, position 1
     * the second.
     */
    var tvArr:Array<SCTextView?>?=null
    private var cl1:ConstraintLayout?=null
    private var cl2:ConstraintLayout?=null
    var clArr:Array<ConstraintLayout?>?=null
    /**
     * Only element 0 is read: TYPE_IMMERSE hides the spacer, and any other mode shows it.
     */
    private lateinit var chatModelType:Array<ChatMode>
    var text:String?="OtherSuggestionView"
    /**
     * Element 0 colors the backgrounds and star images, and element 1 is passed along too, so at
     * least two entries are needed or binding throws.
     */
    private lateinit var smartColorArr:Array<Long>



    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Builds the recommend_reply event from the script's statistics params plus send type,
     * message, scene, mode, rank and reply order, then sends it under aitheatre_chat.
     */
    private fun trackRecommendReply(model: HintSuggestionModel, replyOrder: Int, msg: String) {
        val scriptDetailModel = model.scriptView?.scriptPresenter?.scriptModel
        val args = StatisticsUtil.getScriptParams(scriptDetailModel)!!
        args["send_type"] = "recommend"
        args["msg"] = msg
        // Inside ScriptDetailActivity the activity adds its campaign params; anywhere else the
        // scene is fixed to home.
        if (context is ScriptDetailActivity){
            (context as ScriptDetailActivity).fillCampaignParams(args)
        }else{
            args["visit_scene"] = "home"
        }
        // TYPE_TALK maps to chat; any other mode, including a missing presenter, maps to immerse.
        if (ChatMode.TYPE_TALK==model.scriptView?.scriptPresenter?.chatMode){
            args["script_mode"] = "chat"
        }else{
            args["script_mode"] = "immerse"
        }
        // Rank is one-based: a cIndex of 0 gives 1, 2 gives 3, and a missing cIndex also gives 1.
        args["rec_rank"] = StringUtils.valueOf(if (model.scriptView?.cIndex == null) "1" else model.scriptView!!.cIndex + 1)
        args["rec_reply_order"] = StringUtils.valueOf(replyOrder)
        StatisticsUtil.trackEvent("aitheatre_chat","recommend_reply", args, true)
    }


    fun setModelTypes(chatModelType:Array<ChatMode>,smartColorArr:Array<Long>){
        this.chatModelType=chatModelType
        this.smartColorArr=smartColorArr
    }

    /**
     * In the error state only the first card stays visible and shows the failure text at the
     * reduced color, and both that card and the error layout call the retry callback. Leaving the
     * error state restores the full color and keeps the text and click handler that setChildView
     * set.
     */
    private fun setErrLayout(isErr:Boolean){
        if (isErr){
            cl1?.visibility=View.VISIBLE
            cl2?.visibility=View.GONE
            cl1?.setOnClickListener{
                onSuggestionRetryClick.invoke()
            }
            errLayout?.visibility=View.VISIBLE
            errLayout?.setOnClickListener{
                onSuggestionRetryClick.invoke()
            }
            tvContent1?.text="加载失败，请点击重试"
            // (100 * 0.6).toInt() is 60, compared with 100 in the normal state.
            tvContent1?.setTextColor(ColorHelper.alphaColor(0xFFFFFF, (100 * 0.6).toInt()))
        }else{
            errLayout?.visibility=View.GONE
            errLayout?.setOnClickListener(null)
            tvContent1?.setTextColor(ColorHelper.alphaColor(0xFFFFFF, 100))
        }
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_chat_hint_suggestion
    }

    override fun initViews(context: Context) {
        tvContent1 = findViewById(R.id.tvContent1)
        tvContent2 = findViewById(R.id.tvContent2)
        tvArr= arrayOf(tvContent1,tvContent2)
        cl1 = findViewById(R.id.cl1)
        cl2 = findViewById(R.id.cl2)
        clArr= arrayOf(cl1,cl2)
        contentLayout = findViewById(R.id.linContent)
        loadingLayout = findViewById(R.id.linLoading)
        spaceView = findViewById(R.id.space)
        loadingLayout = findViewById(R.id.linLoading)
        loadLottie = findViewById(R.id.loadLottie)
        intersectionImg = findViewById(R.id.intersectionImg)
        intersectionImg2 = findViewById(R.id.intersectionImg2)
        intersectionImg3 = findViewById(R.id.intersectionImg3)
        errLayout=findViewById(R.id.linErr)
        tvContent1?.setGrayTextColor(ColorHelper.alphaColor(0xFFFFFF, (100 * 0.6).toInt()))
        tvContent2?.setGrayTextColor(ColorHelper.alphaColor(0xFFFFFF, (100 * 0.6).toInt()))
    }
    override fun applyBlur(){
        // Each blurred container is tagged with this view under alpha_parent_type, and each blur
        // uses a 13dp value with its own key.
        cl1?.setTag(R.id.alpha_parent_type, this)
        cl2?.setTag(R.id.alpha_parent_type, this)
        loadingLayout?.setTag(R.id.alpha_parent_type, this)
        blurViewWithKey(loadingLayout, DensityUtil2.dp2px(13f),false,"suggestionLoading")
        blurViewWithKey(cl1, DensityUtil2.dp2px(13f),true,"suggestionCl1")
        blurViewWithKey(cl2, DensityUtil2.dp2px(13f),true,"suggestionCl2")
    }

    /**
     * Builds a two-layer background: a 13dp rounded fill whose two gradient stops share one color,
     * so it is solid, under a 0.5dp white stroke with alpha value 20.
     */
    fun applySuggestionBackground(view: View, color: Int, blurColor: Int) {
        val shape=GradientDrawable()
        shape.shape=GradientDrawable.RECTANGLE
        shape.cornerRadius= DensityUtil.dp2px(13f).toFloat()
        shape.colors = intArrayOf(ColorHelper.alphaColor(color, 25), ColorHelper.alphaColor(color, 25))
        shape.orientation=GradientDrawable.Orientation.TOP_BOTTOM
        val shapeStroke= GradientDrawable()
        shapeStroke.shape=GradientDrawable.RECTANGLE
        shapeStroke.cornerRadius= DensityUtil.dp2px(13f).toFloat()
        shapeStroke.setStroke(DensityUtil.dp2px(0.5f), ColorHelper.alphaColor(0xFFFFFF, (100 * 0.2).toInt()))
        view.background=LayerDrawable(arrayOf(shape,shapeStroke))
    }

    /**
     * Receives the chosen reply text and its one-based position as a string, "1" or "2".
     */
    private lateinit var clickCallback:(String, String) -> Unit
    
    fun setChooseCallback(clickCallback:(String, String) -> Unit){
        this.clickCallback=clickCallback
    }

    private lateinit var onSuggestionRetryClick:() -> Unit
    fun setSuggestionRetryCallback(retryClickCallback:() -> Unit){
        onSuggestionRetryClick=retryClickCallback
    }

    override fun setChildView(itemModel: HintSuggestionModel) {
        // Reads chatModelType, so setModelTypes must have run first.
        spaceView?.visibility = if (chatModelType[0] == ChatMode.TYPE_IMMERSE) View.GONE else View.VISIBLE
        // Loading hides both cards and the content layout and tags the loading layout for alpha
        // handling; otherwise the tag is cleared to null and the animation is cancelled.
        if (itemModel.isLoading) {
            loadingLayout?.visibility = View.VISIBLE
            loadLottie?.setAnimation("lottie/loading_msg_white_lottie.json")
            loadLottie?.playAnimation()
            contentLayout?.visibility = View.GONE
            cl1?.visibility=View.GONE
            cl2?.visibility=View.GONE
            loadingLayout?.setTag(R.id.alpha_parent_type, this)
        } else {
            loadingLayout?.visibility = View.GONE
            loadLottie?.cancelAnimation()
            contentLayout?.visibility = View.VISIBLE
            cl1?.visibility=View.VISIBLE
            cl2?.visibility=View.VISIBLE
            loadingLayout?.setTag(R.id.alpha_parent_type, null)
        }

        // If msgArr is null the callback still fires, with an empty string.
        cl1?.setOnClickListener{
            clickCallback.invoke(itemModel.msgArr?.get(0) ?: "","1")
        }
        cl2?.setOnClickListener {
            clickCallback.invoke(itemModel.msgArr?.get(1) ?: "","2")
        }

        //loading
        loadingLayout?.let {
            applySuggestionBackground(it,smartColorArr[0].toInt(),smartColorArr[1].toInt())
        }
        //content1
        cl1?.let {
            applySuggestionBackground(it,smartColorArr[0].toInt(),smartColorArr[1].toInt())
        }
        //content2
        cl2?.let {
            applySuggestionBackground(it,smartColorArr[0].toInt(),smartColorArr[1].toInt())
        }

        // The star bitmap is decoded on every bind and given to all three star images, each with
        // element 0 of smartColorArr for both color arguments.
        val bitmap=BitmapFactory.decodeResource(resources,R.drawable.icon_chat_star)
        intersectionImg?.init(smartColorArr[0],smartColorArr[0],true,bitmap)
        intersectionImg2?.init(smartColorArr[0],smartColorArr[0],true,bitmap)
        intersectionImg3?.init(smartColorArr[0],smartColorArr[0],true,bitmap)


        //设置文案
        itemModel.msgArr?.let {
            // At most two messages are shown: five messages give cMax 2, one gives 1, and an empty
            // list hides both cards. A null msgArr leaves the cards as the loading branch set
            // them.
            val cMax = min(it.size, 2)
            when (cMax) {
                0 -> {
                    cl1?.visibility = View.GONE
                    cl2?.visibility = View.GONE
                }
                1 -> {
                    cl1?.visibility = View.VISIBLE
                    cl2?.visibility = View.GONE
                    tvContent1?.setDataAll(itemModel.msgArr!![0])
                }
                else -> {
                    for (index in 0 until cMax) {
                        val data=it[index]
                        (tvArr?.get(index))?.setDataAll(data)
                        (clArr?.get(index))?.visibility = if (data.isEmpty()) View.GONE else visibility
                        // Tracking runs only in this branch. Clearing isTrace after the loop stops
                        // a rebind of the same model from sending the events again, and the reply
                        // order is index + 1, so 1 or 2.
                        if (itemModel.isTrace) {
                            trackRecommendReply(itemModel, index + 1, data)
                        }
                    }
                    itemModel.isTrace=false
                }
            }
        }

        // Runs last so that, in the error state, its text and retry listener replace what the
        // steps above set; an error is ignored while loading.
        setErrLayout(itemModel.isErr&&!itemModel.isLoading)
    }


}
