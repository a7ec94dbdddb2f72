/*
 * Shows a list of background-music rows, each with two separate states: checkStatus marks the
 * selected row, and playStatus holds audio state (1 playing, 2 paused, 0 stopped, as written by
 * the player callbacks). Row taps from the adapter go to handleItemToggle, which drives the shared
 * MediaPlayerManager singleton and updates both states. Each toggle also replaces that singleton's
 * listener, so later playback callbacks write playStatus into this fragment's list. BGMEvents
 * carry this fragment's tag; other fragments use them to clear their own rows, and onEvent does
 * the same here. The bus is registered in initView and unregistered in onDestroy.
 */
package com.baidu.newbridge.modules.ugc.bgm.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.BgmSelectEvent
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.PageLifecycle
import com.baidu.newbridge.PlayerCallback
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.ugc.bgm.adapter.UgcBgmAdapter
import com.baidu.newbridge.modules.ugc.bgm.event.BGMEvent
import com.baidu.newbridge.modules.ugc.bgm.model.UgcBGMModel
import com.baidu.newbridge.modules.ugc.bgm.util.MediaPlayerManager
import com.baidu.newbridge.Subscribe
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode

class UgcBGMFragment(
    private val tag: String,
    val list: List<UgcBGMModel>,
    private val btnVisibleCall: (Boolean) -> Unit
) : PageLifecycle() {

    private lateinit var rvMain: RecyclerView
    private lateinit var adapter: UgcBgmAdapter
    /**
     * Time of the last accepted tap, used by the 300 ms debounce in handleItemToggle.
     */
    private var lastClickTime: Long = 0
    /**
     * Row chosen by selectByBgmId, or -1 when none has been matched yet.
     */
    private var selectedPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_ugc_bgm
    }

    override fun initView(activity: BaseFragActivity) {
        rvMain = findViewById(R.id.rvMain) as RecyclerView
        // The first adapter callback passes isPlay = true and the second passes false; playback
        // uses the activity's base context.
        adapter = UgcBgmAdapter(mActivity, list, {
            handleItemToggle(list, it, true, adapter, mActivity.baseContext)
        }, {
            handleItemToggle(list, it, false, adapter, mActivity.baseContext)
        })
        rvMain.addItemDecoration(spaceDecoration)
        rvMain.layoutManager = LinearLayoutManager(mActivity)
        rvMain.adapter = adapter
        // A zero change duration means the many notifyItemChanged calls redraw rows without a
        // change animation.
        rvMain.itemAnimator?.changeDuration = 0
        btnVisibleCall.invoke(true)
        // Registering here lets BGMEvents from fragments with other tags reset this list; it is
        // undone in onDestroy.
        registerEventBus()
    }

    private val spaceDecoration: RecyclerView.ItemDecoration =
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the last row gets extra space at the bottom. For example, with 10 rows,
                // position 9 gets 85dp and positions 0 to 8 get 0.
                outRect.bottom =
                    DensityUtil.dpToPx(if (parent.getChildAdapterPosition(view) == list.size - 1) 85f else 0f)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun handleItemToggle(
        list: List<UgcBGMModel>?,
        position: Int,
        isPlay: Boolean,
        adapter: UgcBgmAdapter,
        context: Context
    ) {
        val currentTime = System.currentTimeMillis()
        // A tap within 300 ms of the last accepted tap is dropped. For example, after a tap at
        // 1000 ms, a tap at 1250 is ignored, while one at 1300 is accepted because 300 is not
        // below 300.
        if (currentTime - lastClickTime < 300) return
        lastClickTime = currentTime

        // A null list returns here, after the tap has already been recorded as accepted.
        list ?: return

        // First row that is playing or paused, or -1 if none is.
        val playingPosition = list.indexOfFirst { it.playStatus != 0 }
        val mediaPlayerManager = MediaPlayerManager.instance

        // Callbacks use the adapter field, not the parameter, and map onPlay to 1, onPause to 2,
        // and stop, error and completion to 0.
        mediaPlayerManager.setListener(object : PlayerCallback {
            override fun onPlay(position: Int) {
                updatePlayStatus(list, this@UgcBGMFragment.adapter, position, 1)
            }

            override fun onPause(position: Int) {
                updatePlayStatus(list, this@UgcBGMFragment.adapter, position, 2)
            }

            override fun onStop(position: Int) {
                updatePlayStatus(list, this@UgcBGMFragment.adapter, position, 0)
            }

            override fun onError(position: Int, what: Int, extra: Int) {
                updatePlayStatus(list, this@UgcBGMFragment.adapter, position, 0)
                ToastUtil.show("网络错误，请稍后重试")
            }

            override fun onComplete(position: Int) {
                updatePlayStatus(list, this@UgcBGMFragment.adapter, position, 0)
            }
        })

        // Zero means the tapped row is unselected; any other value counts as selected.
        when (list[position].checkStatus) {
            0 -> {
                if (playingPosition != position) {
                    // Selecting an idle row also stops the current track and starts this one. A
                    // null url skips playback and the first event.
                    if (isPlay) {
                        list[position].checkStatus = 1
                        adapter.notifyItemChanged(position)
                        mediaPlayerManager.stop()
                        list[position].url?.let { url ->
                            mediaPlayerManager.play(context, url, position)
                            EventBusHelper.getDefault().post(BGMEvent(tag, true, false))
                        }
                        // The check is true here, because the tapped row was just set to 1, so
                        // every other row is cleared and redrawn.
                        list.forEachIndexed { index, ugcBGMModel ->
                            if (index != position && list[position].checkStatus != 0) {
                                ugcBGMModel.playStatus = 0
                                ugcBGMModel.checkStatus = 0
                                adapter.notifyItemChanged(index)
                            }
                        }
                        EventBusHelper.getDefault().post(BGMEvent(tag, false, true))
                        EventBusHelper.getDefault().post(BgmSelectEvent())
                    } else {
                        // isPlay false only plays this row's url and leaves its selection
                        // unchanged.
                        mediaPlayerManager.stop()
                        list[position].url?.let { url ->
                            mediaPlayerManager.play(context, url, position)
                            EventBusHelper.getDefault().post(BGMEvent(tag, false, true))
                        }
                    }
                } else {
                    // The row is already playing or paused, so selecting it keeps the audio
                    // running and only moves the selection.
                    if (isPlay) {
                        list.forEachIndexed { index, ugcBGMModel ->
                            if (index != position) {
                                ugcBGMModel.playStatus = 0
                                ugcBGMModel.checkStatus = 0
                            }
                        }
                        list[position].checkStatus = 1
                        adapter.notifyItemChanged(position)
                        // The first loop has already reset the other rows; this pass redraws them.
                        list.forEachIndexed { index, ugcBGMModel ->
                            if (index != position && list[position].checkStatus != 0) {
                                ugcBGMModel.playStatus = 0
                                ugcBGMModel.checkStatus = 0
                                adapter.notifyItemChanged(index)
                            }
                        }
                        EventBusHelper.getDefault().post(BGMEvent(tag, true, false))
                        EventBusHelper.getDefault().post(BgmSelectEvent())
                    } else {
                        // isPlay false on the row that is sounding stops it.
                        mediaPlayerManager.stop()
                    }
                }
            }

            else -> {
                if (playingPosition != position) {
                    // Deselecting a row that is not sounding clears only its check mark and leaves
                    // other audio alone.
                    if (isPlay) {
                        list[position].checkStatus = 0
                        EventBusHelper.getDefault().post(BGMEvent(tag, false, false))
                        EventBusHelper.getDefault().post(BgmSelectEvent())
                    } else {
                        // isPlay false on a selected idle row switches playback to it without
                        // touching selection.
                        mediaPlayerManager.stop()
                        list[position].url?.let { url ->
                            mediaPlayerManager.play(context, url, position)
                        }
                        EventBusHelper.getDefault().post(BGMEvent(tag, false, true))
                    }
                } else {
                    if (isPlay) {
                        // Deselecting the row that is sounding also stops playback.
                        mediaPlayerManager.stop()
                        list[position].checkStatus = 0
                        EventBusHelper.getDefault().post(BGMEvent(tag, false, false))
                        EventBusHelper.getDefault().post(BgmSelectEvent())
                    } else {
                        mediaPlayerManager.stop()
                    }
                }
            }
        }
        // This redraws the tapped row for the branches that changed state without notifying.
        adapter.notifyItemChanged(position)
    }

    private fun updatePlayStatus(
        list: List<UgcBGMModel>,
        adapter: UgcBgmAdapter,
        position: Int,
        status: Int
    ) {
        // A position outside the list, such as -1, falls back to refreshing every row.
        if (position in list.indices) {
            list[position].playStatus = status
            adapter.notifyItemChanged(position)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BGMEvent) {
        // Events carrying this fragment's own tag are ignored, so only other instances clear this
        // list.
        if (event.tag != tag) {
            if (event.isPlay == true) {
                adapter.list?.forEach {
                    if (it.playStatus != 0) {
                        it.playStatus = 0
                        // indexOf finds the first element equal to this model, and that is the row
                        // redrawn.
                        adapter.notifyItemChanged(adapter.list.indexOf(it))
                    }
                }
            }
            if (event.isSelect == true) {
                adapter.list?.forEach {
                    if (it.checkStatus != 0) {
                        it.checkStatus = 0
                        adapter.notifyItemChanged(adapter.list.indexOf(it))
                    }
                }
            }
        }
    }

    override fun onInitData() {

    }

    fun registerEventBus() {
        if (!EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().register(this)
        }
    }

    fun selectByBgmId(bgmId: String?) {
        // A null or empty id leaves the earlier selectedPosition in place, so the previous match
        // is applied again.
        if (!bgmId.isNullOrEmpty()) {
            selectedPosition = -1
            for (i in list.indices) {
                // An exact match is used, and the last matching row wins; with no match,
                // selectedPosition stays -1.
                if (list[i].bgmId == bgmId) {
                    selectedPosition = i
                }
            }
        }
        if (selectedPosition >= 0) {
            //在主线程下一次消息循环中滚动并选中
            Handler(Looper.getMainLooper()).post {
                // When possible, scroll two rows past the target so it does not land at the bottom
                // edge. For example, with 10 rows, selection 3 scrolls to 5, while selection 8
                // scrolls to 8 because 10 exceeds the last index 9.
                if (selectedPosition + 2 <= list.size - 1) {
                    rvMain.smoothScrollToPosition(selectedPosition + 2)
                } else {
                    rvMain.smoothScrollToPosition(selectedPosition)
                }
                // Only the matched row is checked here; other rows keep their current checkStatus.
                list[selectedPosition].checkStatus = 1
                adapter.notifyItemChanged(selectedPosition)
                btnVisibleCall.invoke(true)
            }
        }
    }

    fun unregisterEventBus() {
        // The isRegistered guard turns repeat calls into no-ops.
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this)
        }
    }
}
