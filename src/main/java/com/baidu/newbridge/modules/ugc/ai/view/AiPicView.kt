/*
 * A horizontal strip of AI-generated images in a RecyclerView that tracks which image is checked
 * and passes generate, select and retry actions to AiImageManager. setAiImages builds the adapter
 * on its first call; later calls only submit the new list, and redraw every row only when
 * isSameImageList finds a difference. showAiImages replays the list that AiImageManager holds.
 * Item taps arrive in onItemAction with a tab code, and a selection change updates the checked
 * flags, refreshes the old and new rows, calls the checked listener and asks the manager to
 * scroll. Much of the state, including the shared image list, lives in AiImageManager, which the
 * init block binds this view to.
 */
package com.baidu.newbridge.modules.ugc.ai.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.AiEventTracker
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.ugc.ai.activity.UgcAiActivity
import com.baidu.newbridge.modules.ugc.ai.adapter.AiPicAdapter
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.viewmodel.SharedViewModel
import com.baidu.yuexia.R
import java.util.UUID

class AiPicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Container whose visibility setAiImages sets on the first build only: GONE for an empty list,
     * VISIBLE otherwise.
     */
    var parentView: View? = null
    private var activity: UgcAiActivity? = null
    /**
     * Defaults to a no-op, so selections made before setCheckedListener notify nobody.
     */
    private var checkedListener: (AiImage) -> Unit = {}
    private var recyclerView: RecyclerView? = null
    private var adapter: AiPicAdapter? = null
    /**
     * Running sum of horizontal dx in pixels since construction; nothing here resets it.
     */
    private var scrollOffset = 0
    /**
     * Every item gets a 0.87dp right gap, and every item except adapter position 0 also gets a
     * 0.87dp left gap. Neighbours are therefore about 1.74dp apart, while the first item sits
     * flush at the start.
     */
    private val spaceDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val index = parent.getChildAdapterPosition(view)
            outRect.left = if (index == 0) 0 else {
                DensityUtil.dpToPx(0.87f)
            }
            outRect.right = DensityUtil.dpToPx(0.87f)
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_ai_pic, this, true)
        // setAiImages dereferences recyclerView with !!, so the layout must contain this id.
        recyclerView = view.findViewById<RecyclerView>(R.id.rvAIGeneratePic)?.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollOffset += dx
                }
            })
        }
        AiImageManager.bindAiPicView(this)
    }

    fun reportScrollOffset() {
        // Publishes the accumulated pixel offset, not an item position, to AiImageManager.
        AiImageManager.imageIndex = scrollOffset
    }

    fun setCheckPosition(position: Int) {
        adapter?.setCheckedPosition(position)
    }

    /**
     * Writes the url into every checked item, then stores the adapter's list back into the
     * manager. Any exception is swallowed, so callers never see a failure.
     */
    fun setCheckedAvatar(url: String) {
        try {
            val items = adapter?.items
            if (items != null) {
                for (model in items) {
                    if (model.isChecked) {
                        model.avatar = url
                    }
                }
            }
            AiImageManager.aiImages = adapter?.items
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the first checked item, or null when there is no adapter yet or nothing is checked.
     */
    fun getCheckedData(): AiImage? {
        if (adapter == null) {
            return null
        }
        for (model in adapter?.items!!) {
            if (model.isChecked) {
                return model
            }
        }
        return null
    }

    fun resetState() {
        AiImageManager.reset()
        AiImageManager.releaseAdapter()
    }

    fun setGenerateListener(call: (String, String, Int) -> Unit) {
        AiImageManager.withGenerateParams(call)
    }

    fun setCallback(ugcAiActivity: UgcAiActivity) {
        this.activity = ugcAiActivity
    }

    fun setCheckedListener(checkedListener: (AiImage) -> Unit) {
        this.checkedListener = checkedListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAiImages(
        aiImageList: List<AiImage>,
        parentView: View?,
        generating: Boolean,
        lifecycleOwner: LifecycleOwner,
        pageName: String,
        scriptId: String,
        shouldCenterTarget: Boolean
    ) {
        // These manager fields and parentView are updated on every call, before the reuse and
        // first-build paths split.
        AiImageManager.taskId = scriptId
        AiImageManager.lifecycleOwner = lifecycleOwner
        this.parentView = parentView
        if (adapter != null) {
            AiImageManager.bindRecyclerView(recyclerView!!)
            // isSameImageList compares avatar, bg_image, taskId and state at each index. Only when
            // something differs is the full notifyDataSetChanged issued.
            val same = aiImageList.isSameImageList(adapter!!.items)
            adapter?.submitImages(aiImageList)
            if (!same) {
                adapter?.notifyDataSetChanged()
            }
            // onLayoutReady posts again, so scrollToChecked runs two message-queue passes later,
            // after the RecyclerView has had a chance to lay out.
            this@AiPicView.recyclerView?.post {
                onLayoutReady()
            }
            return
        }
        val isEmpty = aiImageList.isEmpty()
        if (isEmpty) {
            parentView?.visibility = GONE
        } else {
            parentView?.visibility = VISIBLE
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.layoutManager = layoutManager
        // The cast needs the caller's list to be a MutableList at runtime. This same list object
        // is also set as each model's aiImagesList and is read back below to build the adapter.
        AiImageManager.aiImages = aiImageList as MutableList<AiImage>
        for (model in aiImageList) {
            model.aiImagesList = aiImageList
        }
        val defaultItemAnimatorTemp = recyclerView?.itemAnimator
        // With change animations off, notifyItemChanged from refreshItem rebinds a row in place
        // instead of crossfading it.
        if (defaultItemAnimatorTemp is DefaultItemAnimator) {
            defaultItemAnimatorTemp.supportsChangeAnimations = false
        }
        // Removing the decoration before adding it keeps repeated builds from stacking the gaps.
        recyclerView?.removeItemDecoration(spaceDecoration)
        recyclerView?.addItemDecoration(spaceDecoration)
        val myList = AiImageManager.aiImages!!
        val checkedItem = AiPicAdapter(myList, { pos, tab, smooth ->
            onItemAction(pageName, scriptId, pos, tab, smooth)
        }, recyclerView!!)
        adapter = checkedItem
        checkedItem.setCheckable(generating)
        recyclerView?.adapter = adapter
        AiImageManager.bindRecyclerView(recyclerView!!)
        recyclerView?.post {
            onLayoutReady()
        }
        adapter?.setPageInfo(pageName, scriptId)

        // Centers on the first checked item only. For example, if item 2 is checked,
        // scrollToCenterLater(2) runs and the method returns.
        if (shouldCenterTarget && aiImageList.isNotEmpty()) {
            for ((index, item) in aiImageList.withIndex()) {
                if (item.isChecked) {
                    AiImageManager.scrollToCenterLater(index)
                    return
                }
            }
        }
    }

    fun showAiImages(
        lifecycleOwner: LifecycleOwner,
        pageName: String,
        scriptId: String,
        shouldCenterTarget: Boolean
    ) {
        if (AiImageManager.hasImages()) {
            visibility = VISIBLE
            val myList = AiImageManager.aiImages!!
            setAiImages(myList, null, true, lifecycleOwner, pageName, scriptId, shouldCenterTarget)
        } else {
            visibility = GONE
        }
    }

    /**
     * Tab codes: -1 starts a generation, 1 selects an image, 3 retries a failed one. Any other
     * code does nothing.
     */
    private fun onItemAction(pageName: String, scriptId: String, position: Int, tab: Int, smooth: Boolean) {
        when (tab) {
            // 发起生成
            -1 -> {
                // The generating flag is set by onGenerateError on code 20105. While it is set,
                // this path records error 4, shows the daily-limit toast and zeroes the pending
                // count.
                if (AiImageManager.generating) {
                    AiEventTracker.trackError(4)
                    ToastUtil.show("今日生成图片数量已达上限，请明天再来~")
                    AiImageManager.imageRepository.getPendingCount().set(0)
                    return
                }
                // requestGenerate reports false when it refuses; that case records error 5 and
                // shows a toast.
                AiImageManager.requestGenerate(
                    AiImageManager.getMaxTaskCount(),
                    context,
                    { },
                    ::onGenerateError
                ).let { success ->
                    if (success.not()) {
                        AiEventTracker.trackError(5)
                        ToastUtil.show("当前图片生成结束后才可以重新创作哦")
                    }
                }
            }
            // 选中图片
            1 -> {
                // Tapping an already-checked item returns at once. Otherwise checkedIndex ends as
                // the last checked index. Example: with item 1 checked, tapping 3 gives
                // checkedIndex 1; then every flag is cleared, item 3 is checked, and rows 1 and 3
                // are refreshed.
                var checkedIndex = -1
                val items = adapter?.items
                if (items != null) {
                    for ((index, item) in items.withIndex()) {
                        Log.d("tag", "initRvAiPic: ${item.isChecked},$position,$index")
                        if (item.isChecked && index == position) {
                            return
                        }
                        if (item.isChecked) {
                            checkedIndex = index
                        }
                    }
                }
                for (item in adapter?.items!!) {
                    item.isChecked = false
                }
                adapter?.items!![position].isChecked = true
                // The previous index is bounds-checked against the manager's list size, not the
                // adapter's.
                if (checkedIndex >= 0 && checkedIndex < (AiImageManager.aiImages?.size ?: 0)) {
                    if (smooth) {
                        // scaleMode is set to -1 on the previous item and 1 on the new one only
                        // when smooth is true; otherwise both keep their values.
                        adapter?.items!![checkedIndex].scaleMode = -1
                    }
                    refreshItem(checkedIndex)
                }
                if (smooth) {
                    adapter?.items!![position].scaleMode = 1
                }
                refreshItem(position)
                checkedListener(adapter?.items!![position])
                // Smooth taps use smoothScrollLater, and all other taps use scrollToCenterLater.
                if (smooth) {
                    AiImageManager.smoothScrollLater(position)
                } else {
                    AiImageManager.scrollToCenterLater(position)
                }
                AiEventTracker.trackItem(adapter?.items!![position], pageName, scriptId)
            }
            // 失败后重新生成
            3 -> {
                // Retry is blocked by the same flag, but without tracking an error.
                if (AiImageManager.generating) {
                    ToastUtil.show("今日生成图片数量已达上限，请明天再来~")
                    return
                }
                val item = adapter?.items!![position]
                // A fresh random patchId and state 0 are set before regenerate runs, and then the
                // row is redrawn.
                item.patchId = UUID.randomUUID().toString()
                item.state = 0
                cacheImage(context, item)
                refreshItem(position)
            }
        }
    }

    /**
     * 20105 sets generating, which from then on stops both the generate and retry actions. 20106
     * shows the message it was given. Every other code shows a fixed toast and ignores msg.
     */
    private fun onGenerateError(type: Int, msg: String) {
        when (type) {
            20105 -> {
                AiEventTracker.trackError(4)
                ToastUtil.show(msg)
                AiImageManager.generating = true
            }
            20106 -> {
                AiEventTracker.trackError(1)
                ToastUtil.show(msg)
            }
            else -> {
                AiEventTracker.trackError(3)
                ToastUtil.show("当前图片生成结束后才可以重新创作哦")
            }
        }
    }

    private fun cacheImage(context: Context, avatar: AiImage) {
        AiImageManager.regenerate(context, avatar)
    }

    /**
     * 刷新Item
     */
    fun refreshItem(index: Int) {
        // Indices outside 0 until itemCount are ignored, which covers -1 and a missing adapter.
        if (index < 0 || index >= (adapter?.itemCount ?: 0)) {
            return
        }
        recyclerView?.apply {
            // RecyclerView throws IllegalStateException when notified during a layout pass, so in
            // that case the notification is deferred with post.
            if (isComputingLayout) {
                post {
                    this@AiPicView.adapter?.notifyItemChanged(index)
                }
            } else {
                this@AiPicView.adapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * 标记已设置时清除标记并返回true
     */
    fun consumeRefreshFlag(): Boolean {
        // One-shot read: a true result clears the flag, so the next call returns false until the
        // manager sets it again.
        if (AiImageManager.pending) {
            AiImageManager.pending = false
            return true
        }
        return false
    }

    /**
     * Extension visible only inside AiPicView. It is order-sensitive (the same items reordered
     * compare unequal), and fields other than the four listed are ignored.
     */
    fun List<AiImage>.isSameImageList(
        other: List<AiImage>
    ): Boolean {
        if (this.size != other.size) {
            return false
        }
        for (index in this.indices) {
            val newItem = this[index]
            val oldItem = other[index]
            val fullSame = newItem.avatar == oldItem.avatar &&
                    newItem.bg_image == oldItem.bg_image &&
                    newItem.taskId == oldItem.taskId &&
                    newItem.state == oldItem.state
            if (fullSame.not()) {
                return false
            }
        }
        return true
    }

    private fun onLayoutReady() {
        recyclerView?.post {
            scrollToChecked()
        }
    }

    /**
     * 将当前选中的图片通知给选中监听
     */
    private fun scrollToChecked() {
        // Only calls the checked listener for the first checked item. The return inside
        // forEachIndexed leaves scrollToChecked itself.
        if (adapter?.items.isNullOrEmpty()) {
            return
        }
        adapter?.items?.forEachIndexed { _, aiImage ->
            if (aiImage.isChecked) {
                checkedListener(aiImage)
                return
            }
        }
    }

    /**
     * Computed on each access; the application context must be a NewBridgeApplication or the cast
     * throws.
     */
    val sharedViewModel: SharedViewModel
        get() = (context.applicationContext as NewBridgeApplication).getSharedViewModel()
}
