/*
 * Lays out the image slots plus one trailing "generate again" cell, and turns taps into actions
 * for actionListener. A shared progress LiveData keeps the generating slots up to date. Progress
 * arrives through progressObserver while the adapter is attached to a RecyclerView, is stored per
 * batch in progressMap, and rebinds only the generating slots of that batch. The caller owns the
 * list and the checked state: it swaps the list with updateData or its aliases and calls
 * setCheckedPosition to move the check.
 */
package com.baidu.newbridge.modules.ugc.ai.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.KeyboardUtils
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.TaskProgress
import com.bumptech.glide.Glide
import com.baidu.yuexia.R

/**
 * Generated image slots in a row, followed by a "generate again" cell. A slot that is generating
 * shows its batch's progress, a failed one offers a retry, a done one can be checked; tapping the
 * checked one previews the images. Actions go to actionListener as (position, action, smooth):
 * -1 generate again, 1 check, 3 retry.
 */
class AiPicAdapter(
    items: MutableList<AiImage>,
    private val actionListener: (Int, Int, Boolean) -> Unit,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list being shown. Only updateData replaces it, and the preview receives this same list.
     */
    var items: MutableList<AiImage> = items
        private set
    /**
     * When false, tapping a done slot always previews it instead of checking it, and a check
     * chosen inside the preview is not reported.
     */
    private var checkable = true
    private var pageName = ""
    private var scriptId = ""
    /**
     * Latest progress per batch id. It survives list swaps, so a rebound slot shows the last known
     * value.
     */
    private val progressMap = HashMap<String, Int>()

    private val progressObserver = Observer<TaskProgress> { progress ->
        val patchId = progress?.patchId ?: return@Observer
        progressMap[patchId] = progress.progress
        items.forEachIndexed { index, image ->
            if (image.state == 0 && image.patchId == patchId) {
                notifyItemChanged(index)
            }
        }
    }

    fun updateData(list: List<AiImage>?) {
        // Passing the list already held does nothing, and null becomes a new empty list. No notify
        // call is made here, so the view redraws only when the caller asks for it.
        if (list !== items) {
            items = (list as? MutableList<AiImage>) ?: list?.toMutableList() ?: mutableListOf()
        }
    }

    fun setData(list: List<AiImage>?) {
        updateData(list)
    }

    fun submitImages(list: List<AiImage>) {
        updateData(list)
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    fun setPageInfo(pageName: String, scriptId: String) {
        this.pageName = pageName
        this.scriptId = scriptId
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCheckedPosition(position: Int) {
        // At most one slot ends up checked. A position outside the list, such as -1, clears every
        // check.
        items.forEachIndexed { index, image -> image.isChecked = index == position }
        // A full rebind lets both the old and the new checked slot redraw their frame and scale.
        notifyDataSetChanged()
    }

    /**
     * With no images the "generate again" cell is hidden too. With 4 images the count is 5, and
     * position 4 is that cell.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else items.size + 1

    /**
     * Positions 0 to items.size - 1 are images; position items.size is the extra cell.
     */
    override fun getItemViewType(position: Int): Int = if (position < items.size) TYPE_IMAGE else TYPE_MORE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_IMAGE) {
            ImageHolder(inflater.inflate(R.layout.item_ai_pic, parent, false))
        } else {
            MoreHolder(inflater.inflate(R.layout.item_ai_pic_more, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MoreHolder) {
            holder.itemView.setOnClickListener {
                // Action -1 is sent with the extra cell's position, which was items.size at bind
                // time.
                actionListener.invoke(position, -1, false)
            }
            return
        }
        val imageHolder = holder as ImageHolder
        val image = items[position]
        // Holders are reused, so every overlay is hidden and the selection cleared before the
        // state turns some of them back on.
        imageHolder.progressTv.visibility = View.GONE
        imageHolder.failTv.visibility = View.GONE
        imageHolder.checkIv.visibility = View.GONE
        imageHolder.itemView.isSelected = false
        when (image.state) {
            0 -> {
                imageHolder.imageIv.setImageDrawable(null)
                imageHolder.progressTv.visibility = View.VISIBLE
                // A batch with no progress event yet shows 0.
                val progress = progressMap[image.patchId] ?: 0
                imageHolder.progressTv.text =
                    imageHolder.itemView.context.getString(R.string.ugc_ai_pic_progress, progress)
            }

            1 -> {
                imageHolder.imageIv.setImageDrawable(null)
                imageHolder.failTv.visibility = View.VISIBLE
            }

            else -> {
                // The background image is preferred; the avatar is used only when bg_image is null
                // or empty.
                val url = if (image.bg_image.isNullOrEmpty()) image.avatar else image.bg_image
                Glide.with(imageHolder.imageIv).load(url).into(imageHolder.imageIv)
                if (image.isChecked) {
                    imageHolder.checkIv.visibility = View.VISIBLE
                    imageHolder.itemView.isSelected = true
                }
            }
        }
        // 1 grows a newly checked slot, -1 shrinks the one that lost the check; both play once.
        when (image.scaleMode) {
            1 -> imageHolder.itemView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
            -1 -> imageHolder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
            else -> {
                // With no pending animation, the scale is set directly to match the checked state.
                imageHolder.itemView.scaleX = if (image.isChecked) 1.05f else 1f
                imageHolder.itemView.scaleY = imageHolder.itemView.scaleX
            }
        }
        // Cleared after use, so a later rebind, such as from setCheckedPosition or a progress
        // event, does not replay the animation.
        image.scaleMode = 0
        imageHolder.itemView.setOnClickListener {
            // Read at tap time rather than captured at bind, so the index stays right even if
            // items moved after binding.
            val index = imageHolder.bindingAdapterPosition
            // Guards against a holder that is being removed and a list that shrank since binding.
            if (index == RecyclerView.NO_POSITION || index >= items.size) {
                return@setOnClickListener
            }
            val item = items[index]
            // Taps on generating slots (state 0) do nothing.
            when (item.state) {
                1 -> actionListener.invoke(index, 3, false)
                2 -> if (item.isChecked || !checkable) {
                    // The preview gets the whole list and the tapped index. An index it returns
                    // that is 0 or more is reported as a check without the smooth flag.
                    KeyboardUtils.previewImages(recyclerView.context, items, index, pageName, scriptId) { checked ->
                        if (checkable && checked >= 0) {
                            actionListener.invoke(checked, 1, false)
                        }
                    }
                } else {
                    // An unchecked done slot asks for the check with smooth set to true.
                    actionListener.invoke(index, 1, true)
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // observeForever has no lifecycle owner, so only the matching removal in
        // onDetachedFromRecyclerView stops the updates and releases the adapter from the LiveData.
        taskProgress().observeForever(progressObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        taskProgress().removeObserver(progressObserver)
    }

    /**
     * Assumes the application object is a NewBridgeApplication; the cast throws otherwise.
     */
    private fun taskProgress() =
        (recyclerView.context.applicationContext as NewBridgeApplication).getSharedViewModel().getTaskProgress()

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIv: ImageView = itemView.findViewById(R.id.aiPicIv)
        val progressTv: TextView = itemView.findViewById(R.id.aiPicProgressTv)
        val failTv: TextView = itemView.findViewById(R.id.aiPicFailTv)
        val checkIv: ImageView = itemView.findViewById(R.id.aiPicCheckIv)
    }

    class MoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_MORE = 1
    }
}
