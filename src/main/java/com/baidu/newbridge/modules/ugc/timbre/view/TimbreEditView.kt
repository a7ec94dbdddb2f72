/*
 * Edits a mix of chosen voices: a list in which each chosen item has a weight bar and its own
 * preview, two shared seek bars for pitch and speed, and a button that previews the whole mix. The
 * selection lives in selectList, which toggleSelect and selectTimbres change before handing it to
 * ListAdapter and to TimbreChangeListener. Playback is requested by posting PlayTimbreEvent or
 * StopTimbreEvent on the event bus, and the start and finish callbacks carried in each event drive
 * the play button and each item's playStatus. The lateinit views are assigned in init, so every
 * other method relies on it having run.
 */
package com.baidu.newbridge.modules.ugc.timbre.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.CountFormatter
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.modules.ugc.timbre.event.PlayTimbreEvent
import com.baidu.newbridge.modules.ugc.timbre.event.StopTimbreEvent
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreTabListItemModel
import com.baidu.yuexia.R

class TimbreEditView : BaseView {
    private lateinit var recycleView: RecyclerView
    private lateinit var seekBarPitch: UGCTimbreSeekBar
    private lateinit var seekBarSpeed: UGCTimbreSeekBar
    private lateinit var playLayout: LinearLayout
    private lateinit var playIv: ImageView
    private lateinit var playTv: TextView
    private lateinit var playLottieView: LottieAnimationView
    /**
     * One popup is shared by every row's weight bar, so only one value bubble can show at a time;
     * it is internal so that SeekBarListener can reach it through its view reference.
     */
    internal lateinit var seekBarPopWindow: PopupWindow
    private lateinit var seekBarTextView: TextView

    /**
     * Receives selection changes, removals through a row's cancel icon, and every change to
     * weights, pitch, speed or selection through onSettingsChanged.
     */
    var timbreChangeListener: TimbreChangeListener? = null

    interface TimbreChangeListener {
        fun onSelectListChanged(selectList: MutableList<TimbreTabListItemModel>)
        fun onVoiceRemoved(voiceId: String?)
        fun onSettingsChanged()
    }

    private var screenWidth = 0

    private var adapter: ListAdapter? = null
    /**
     * Set to an empty list in init. After the first toggleSelect the adapter holds this same list
     * object, so a removal through either reference changes both.
     */
    var selectList: MutableList<TimbreTabListItemModel>? = null
    /**
     * Despite its name, this is true only while a finger is on a row's weight bar, between
     * onStartTrackingTouch and onStopTrackingTouch; it says nothing about audio playback.
     */
    internal var isPlaying = false
    private var popupHeight = 0
    private var popupWidth = 0
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_timbre_edit
    }

    override fun init(context: Context?) {
        // Popup size in pixels is computed once here and used both for the text view's layout and
        // to centre the popup over the thumb in showSeekBarPopup.
        popupHeight = DensityUtil.dp2px(46f)
        popupWidth = DensityUtil.dp2px(70f)
        screenWidth = DensityUtil.getScreenWidth(this.context)
        selectList = ArrayList()
        //需要初始化view
        recycleView = findViewById(R.id.recycleView)
        seekBarPitch = findViewById(R.id.seekBarHeight)
        seekBarSpeed = findViewById(R.id.seekBarFast)
        playLayout = findViewById(R.id.playLayoutEdit)
        playIv = findViewById(R.id.playIvEdit)
        playTv = findViewById(R.id.playTvEdit)
        playLottieView = findViewById(R.id.playLottieViewEdit)
        
        // 创建SeekBar数值显示的PopupWindow
        seekBarPopWindow = PopupWindow(this.context)
        seekBarPopWindow.setBackgroundDrawable(this.context.getDrawable(R.drawable.bg_seek_bar))
        seekBarTextView = TextView(this.context)
        seekBarTextView.layoutParams = ViewGroup.LayoutParams(popupWidth, popupHeight)
        seekBarTextView.gravity = Gravity.CENTER_HORIZONTAL
        seekBarTextView.setPadding(0, DensityUtil.dp2px(5f), 0, 0)
        seekBarTextView.setTextColor(Color.parseColor("#ffffff"))
        seekBarPopWindow.contentView = seekBarTextView
        
        // A visible Lottie view means the mix is loading or playing, so a click stops it;
        // otherwise every item's playStatus is cleared, the button shows loading and the mix is
        // posted. With nothing selected, the click does nothing.
        playLayout.setOnClickListener {
            if (!CollectionUtil.isEmpty(selectList)) {
                if (playLottieView.visibility == View.VISIBLE) {
                    stopPreview()
                } else {
                    resetPlayStatus(false, true, true)
                    updatePlayState(false, true)
                    playSelectedTimbres()
                }
            }
        }
        seekBarPitch.setRangeText("低沉", "明亮")
        seekBarPitch.setScaleCount(13)
        // The thirteen labels match the thirteen scale steps; getPitch parses the chosen label
        // back to a number, so "-3" becomes -3.
        val showList = mutableListOf("-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4", "5", "6")
        seekBarPitch.setShowStrList(showList)
        // Each speed label carries an "x" suffix, which getSpeed strips and setSeekValues appends.
        val showSpeedList = mutableListOf("0.5x", "0.6x", "0.7x", "0.8x", "0.9x", "1.0x", "1.1x", "1.2x", "1.3x", "1.4x", "1.5x")
        seekBarSpeed.setShowStrList(showSpeedList)
        // The adapter starts with its own empty list and is switched to selectList on the first
        // toggleSelect.
        adapter = ListAdapter(this.context, ArrayList())
        recycleView.layoutManager = LinearLayoutManager(this.context)
        recycleView.adapter = adapter
        // Pitch and speed are not stored in this view; moving either bar only triggers
        // onSettingsChanged, and callers read the values back through getPitch and getSpeed.
        seekBarPitch.setCurrentPositionListener {
            timbreChangeListener?.onSettingsChanged()
        }
        seekBarSpeed.setCurrentPositionListener {
            timbreChangeListener?.onSettingsChanged()
        }
    }

    private fun playSelectedTimbres() {
        // Both callbacks go to the same play button: the start callback switches it to playing and
        // the finish callback switches it back to stopped.
        val event = PlayTimbreEvent().apply {
            this.fromList = false
            this.notUseSpeedAndPitch = true  // 播放混合音色时不使用原音色的音速话速设置
            this.playFinishCallback = {
                updatePlayState(false, false)
            }
            this.playStartCallback = {
                updatePlayState(true, false)
            }
            // The event gets a copy of selectList, so later selection changes do not alter the
            // list being played. selectList must be non-null here.
            list = ArrayList<TimbreTabListItemModel>().apply {
                for (item in selectList!!){
                    this.add(item)
                }
            }
        }
        EventBusHelper.getDefault().post(event)
    }

    private fun stopPreview() {
        updatePlayState(false, false)
        EventBusHelper.getDefault().post(StopTimbreEvent())
    }

    /**
     * stopEvent only resets the play button UI and posts no stop event. A row click passes
     * notifyAdapterChange as false because it redraws the list itself right afterwards.
     */
    fun resetPlayStatus(stopEvent: Boolean, resetItemsStatus: Boolean, notifyAdapterChange: Boolean) {
        if (stopEvent) {
            updatePlayState(false, false)
        }
        if (resetItemsStatus) {
            selectList?.forEach {
                it.playStatus = 0
            }
            if (notifyAdapterChange) {
                adapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Forces each item's selected flag to 1 and adds it through toggleSelect without
     * notifyListener, so each item fires onSelectListChanged but none fires onSettingsChanged. A
     * null or empty list does nothing.
     */
    fun selectTimbres(selectList: List<TimbreTabListItemModel>?) {
        if (!CollectionUtil.isEmpty(selectList)) {
            selectList!!.forEach {
                it.selected = 1
                toggleSelect(it, false)
            }
        }
    }

    /**
     * 切换音色选中状态的公共方法
     * @param item 要切换选中状态的音色项
     * @param notifyListener 是否通知监听器，默认为true
     */
    fun toggleSelect(item: TimbreTabListItemModel, notifyListener: Boolean = true) {
        // 切换音色的选中状态
        if (item.selected == 1) {
            // 如果是选中状态，添加到选中列表
            selectList?.add(item)
        } else {
            // 如果是未选中状态，从选中列表中移除
            if (selectList?.contains(item) == true) {
                // Removal first tries equality, which covers the case where the caller passes the
                // same object that was added.
                selectList?.remove(item)
            } else {
                // If no equal entry exists, for example when a different object stands for the
                // same voice, every entry with a matching voiceId is removed.
                selectList?.iterator()?.let {
                    while (it.hasNext()) {
                        val m = it.next()
                        if (m.voiceId == item.voiceId) {
                            it.remove()
                        }
                    }
                }
            }
        }
        // A selected item is appended without checking for an existing entry. Whichever branch
        // ran, the adapter is pointed at selectList and redrawn, the whole view hides when the
        // list is empty, and onSettingsChanged fires only when notifyListener is true.
        adapter?.updateItems(selectList!!)
        visibility = if (CollectionUtil.isEmpty(selectList)) View.GONE else View.VISIBLE
        timbreChangeListener?.onSelectListChanged(selectList!!)
        if (notifyListener && timbreChangeListener != null) {
            timbreChangeListener?.onSettingsChanged()
        }
    }

    /**
     * 更新播放状态 UI
     * @param isPlaying 是否正在播放
     * @param isLoading 是否正在加载
     */
    private fun updatePlayState(isPlaying: Boolean, isLoading: Boolean = false) {
        // Loading takes precedence over isPlaying and keeps the idle label. The stopped state
        // hides the Lottie view without cancelling its animation.
        if (isLoading) {
            // 加载中状态
            playIv.visibility = View.GONE
            playLottieView.visibility = View.VISIBLE
            playLottieView.setAnimation("lottie/loading_grey.json")
            playLottieView.playAnimation()
            playTv.setTextColor(Color.parseColor("#1E1F24"))
            playTv.text = "点击试听"
        } else if (isPlaying) {
            // 播放中状态
            playIv.visibility = View.GONE
            playLottieView.visibility = View.VISIBLE
            playLottieView.setAnimation("lottie/playing_checked.json")
            playLottieView.playAnimation()
            playTv.text = "播放中"
            playTv.setTextColor(Color.parseColor("#6354F0"))
        } else {
            // 停止状态
            playLottieView.visibility = View.GONE
            playIv.visibility = View.VISIBLE
            playTv.text = "点击试听"
            playTv.setTextColor(Color.parseColor("#1E1F24"))
        }
    }

    /**
     * A null argument leaves that bar unchanged. Speed is given in tenths: 15 becomes 1.5f and
     * then "1.5x", and 10 becomes "1.0x", matching the labels set in init.
     */
    fun setSeekValues(pitch: Int?, speed: Int?) {
        pitch?.let{ seekBarPitch.setCurrentPosition(pitch.toString()) }
        speed?.let{ seekBarSpeed.setCurrentPosition((speed / 10f).toString() + "x") }
    }

    /**
     * Returns 0 when no label is selected.
     */
    fun getPitch(): Int {
        val pitchStr = seekBarPitch.getCurrentValue()
        return if (!TextUtils.isEmpty(pitchStr)) {
            CountFormatter.parseInt(pitchStr)
        } else 0
    }

    /**
     * Reverses setSeekValues: "1.5x" becomes "1.5", then 1.5 × 10 = 15. An unparsable number falls
     * back to 1f, which gives 10, and an empty label also gives 10.
     */
    fun getSpeed(): Int {
        val speedStr = seekBarSpeed.getCurrentValue()
        return if (!TextUtils.isEmpty(speedStr)) {
            ((CountFormatter.parseFloat(speedStr!!.replace("x", ""), 1f)) * 10).toInt()
        } else 10
    }

    inner class ListAdapter(private val context: Context?, private var items: MutableList<TimbreTabListItemModel>) :
        RecyclerView.Adapter<ListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_timbre_select_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Holders are reused, so every control is hidden first. playStatus 2 is set when a preview
         * is requested, 1 when playback starts and 0 when it stops or finishes; each of the first
         * two picks its Lottie animation.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.playIv.visibility = View.GONE
            holder.playLottieView.visibility = View.GONE
            holder.seekBar.visibility = View.GONE
            val item = items.get(position)
            if (item.playStatus == 2) {
                holder.playLottieView.setAnimation("lottie/loading_grey.json")
            } else if (item.playStatus == 1) {
                holder.playLottieView.setAnimation("lottie/playing_unchecked.json")
            }
            when {
                // With a single voice there is nothing to weigh or compare, so the row shows
                // neither a play control nor a weight bar.
                items.size == 1 -> {
                    holder.playIv.visibility = View.GONE
                    holder.playLottieView.visibility = View.GONE
                    holder.seekBar.visibility = View.GONE
                }
                else -> {
                    holder.seekBar.visibility = View.VISIBLE
                    if (item.playStatus == 1 || item.playStatus == 2) {
                        holder.playIv.visibility = View.INVISIBLE
                        holder.playLottieView.visibility = View.VISIBLE
                        holder.playLottieView.playAnimation()
                    } else {
                        holder.playIv.visibility = View.VISIBLE
                        holder.playLottieView.visibility = View.GONE
                        if (holder.playLottieView.isAnimating) {
                            holder.playLottieView.cancelAnimation()
                        }
                    }
                }
            }
            // An item without a weight shows as 100.
            holder.seekBar.progress = item.weight ?: 100

            holder.titleTv.text = item.name
            // Clearing selected and resetting weight to 100 means a later reselection starts
            // fresh. The listener then gets the new list, the removed voiceId and a settings
            // change, in that order.
            holder.cancelIv.setOnClickListener {
                item.selected = 0
                item.weight = 100
                items.remove(item)
                notifyDataSetChanged()
                selectList?.remove(item)
                timbreChangeListener?.onSelectListChanged(selectList!!)
                timbreChangeListener?.onVoiceRemoved(item.voiceId)
                timbreChangeListener?.onSettingsChanged()
            }
            holder.nameLayout.setOnClickListener {
                // A visible Lottie view means this row is loading or playing, so the click marks
                // it idle and posts a stop.
                if (holder.playLottieView.visibility == View.VISIBLE) {
                    item.playStatus = 0
                    notifyDataSetChanged()
                    EventBusHelper.getDefault().post(StopTimbreEvent())
                } else {
                    // Every item is reset first, and the top play button is set to stopped, so
                    // only this row shows progress; the event plays this one item and its
                    // callbacks move playStatus to 1 and then 0.
                    resetPlayStatus(true, true, false)
                    item.playStatus = 2
                    notifyDataSetChanged()
                    val event = PlayTimbreEvent().also {
                        it.fromList = false
                        it.playFinishCallback = {
                            item.playStatus = 0
                            notifyDataSetChanged()
                        }
                        it.playStartCallback = {
                            item.playStatus = 1
                            notifyDataSetChanged()
                        }
                        it.list = ArrayList<TimbreTabListItemModel>().apply {
                            this.add(item)
                        }
                    }
                    EventBusHelper.getDefault().post(event)
                }
            }
            // A new listener is attached on every bind, so it always writes to the item now shown
            // in that row.
            holder.seekBar.setOnSeekBarChangeListener(SeekBarListener(this@TimbreEditView, item))
        }

        /**
         * Stores the given list itself, not a copy, which is what makes items and selectList the
         * same object.
         */
        fun updateItems(newItems: MutableList<TimbreTabListItemModel>) {
            this.items = newItems
            notifyDataSetChanged()
        }

        internal inner class SeekBarListener(
            private val view: TimbreEditView,
            private val model: TimbreTabListItemModel
        ) : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // isPlaying is true only between touch start and stop, so progress changes that do
                // not come from a drag never change the weight or reach the popup.
                if (view.isPlaying) {
                    model.setWeight(progress)
                    view.showSeekBarPopup(seekBar)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                view.isPlaying = true
                view.showSeekBarPopup(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                view.isPlaying = false
                // Keep the value popup visible for a moment after the finger is lifted
                if (view.seekBarPopWindow.isShowing) {
                    view.postDelayed({ dismissSeekBarPopup() }, 1000)
                }
                view.timbreChangeListener?.onSettingsChanged()
            }

            private fun dismissSeekBarPopup() {
                view.seekBarPopWindow.dismiss()
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val playIv: ImageView = itemView.findViewById(R.id.playIvEditItem)
            val playLottieView: LottieAnimationView = itemView.findViewById(R.id.playLottieViewEditItem)
            val titleTv: TextView = itemView.findViewById(R.id.titleTvEditItem)
            val cancelIv: ImageView = itemView.findViewById(R.id.cancelIvEditItem)
            val seekBar: SeekBar = itemView.findViewById(R.id.seekBar)
            val nameLayout: androidx.constraintlayout.widget.ConstraintLayout = itemView.findViewById(R.id.nameLayoutEditItem)
        }
    }

    /**
     * 显示SeekBar数值泡泡
     * @param seekBar 进度条
     */
    internal fun showSeekBarPopup(seekBar: SeekBar) {
        // 获取SeekBar的位置
        IntArray(2).also {
            seekBar.getLocationOnScreen(it)
            var xOffset: Int
            var yOffset: Int
            
            // 获取SeekBar的当前进度
            val progress = seekBar.progress
            
            // 设置文本
            seekBarTextView.text = "$progress%"
            
            // 计算SeekBar滑块的位置
            val seekBarWidth = seekBar.width
            // Maps progress onto the track between the two thumb insets. For example, a bar 600 px
            // wide with thumbOffset 20 and max 100 at progress 50 gives 20 + 0.5 × 560 = 300 px
            // from the bar's left edge.
            val thumbX = seekBar.thumbOffset + (progress * 1f / seekBar.max) * (seekBarWidth - 2 * seekBar.thumbOffset)


            // 计算PopupWindow的位置，使其显示在滑块上方
            xOffset = it[0] + thumbX.toInt() - popupWidth / 2
            // Only the left edge is clamped: with popupWidth 210 px, a thumb 60 px from the screen
            // edge gives 60 − 105 = −45, which becomes 0. The right edge is not limited.
            if (xOffset < 0) {
                xOffset = 0
            }
            // Puts the popup's bottom 4 dp below the bar's top, so it sits just above the thumb
            // with a slight overlap.
            yOffset = it[1] - popupHeight + DensityUtil.dp2px(4f)
            
            // 显示PopupWindow
            if (seekBarPopWindow.isShowing) {
                seekBarPopWindow.update(xOffset, yOffset, popupWidth, popupHeight)
            } else {
                seekBarPopWindow.showAtLocation(seekBar, Gravity.NO_GRAVITY, xOffset, yOffset)
            }
        }
    }

}
