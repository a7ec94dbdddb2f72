/*
 * Binds voice rows whose look depends on two fields of each model: selected, where 1 means chosen,
 * and playStatus, where 0 is idle, 2 loading and 1 playing. A tap on the play control changes
 * playStatus directly on the model and posts a play or stop event on the event bus; the play
 * event's callbacks move the status on and redraw. Every change calls notifyDataSetChanged, so all
 * visible rows rebind.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.modules.ugc.timbre.event.PlayTimbreEvent
import com.baidu.newbridge.modules.ugc.timbre.event.StopTimbreEvent
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreTabListItemModel
import com.baidu.yuexia.R

/**
 * Voices of one timbre tab. Tapping a row asks clickListener to toggle it; tapping its play control
 * previews the voice alone, with the default pitch and speed.
 */
class TimbreItemAdapter(
    private val context: Context,
    private var items: List<TimbreTabListItemModel>,
    private val clickListener: (TimbreTabListItemModel) -> Unit
) : RecyclerView.Adapter<TimbreItemAdapter.ViewHolder>() {

    interface OnItemSelectListener {
        fun onItemSelect(model: TimbreTabListItemModel)
    }

    /**
     * The new list replaces the old one without copying; later changes to it show after the next
     * redraw.
     */
    fun updateItems(newItems: List<TimbreTabListItemModel>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun getItems(): List<TimbreTabListItemModel> = items

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_timbre, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.nameTv.text = item.name
        // desc wins; age shows only when desc is null, not when it is empty.
        holder.descTv.text = item.desc ?: item.age
        val selected = item.selected == 1
        holder.rootLayout.isSelected = selected
        // INVISIBLE keeps the check icon's space, so the row layout does not shift on selection.
        holder.checkIv.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        holder.nameTv.setTextColor(Color.parseColor(if (selected) "#6354F0" else "#1E1F24"))
        // 2 is loading and 1 playing; both show the animation in place of the play icon.
        when (item.playStatus) {
            2 -> {
                holder.playIv.visibility = View.INVISIBLE
                holder.playLottieView.visibility = View.VISIBLE
                // The animation asset is set on each bind, since a recycled holder may have shown
                // the other one.
                holder.playLottieView.setAnimation("lottie/loading_grey.json")
                holder.playLottieView.playAnimation()
            }

            1 -> {
                holder.playIv.visibility = View.INVISIBLE
                holder.playLottieView.visibility = View.VISIBLE
                holder.playLottieView.setAnimation("lottie/playing_unchecked.json")
                holder.playLottieView.playAnimation()
            }

            else -> {
                holder.playIv.visibility = View.VISIBLE
                holder.playLottieView.visibility = View.GONE
                // Stops an animation left over from the holder's earlier row.
                holder.playLottieView.cancelAnimation()
            }
        }
        // Listeners are set on every bind and capture this row's model, so a recycled holder acts
        // on its current item.
        holder.rootLayout.setOnClickListener {
            clickListener.invoke(item)
        }
        holder.playLayout.setOnClickListener {
            // Loading and playing both count as active, so a tap during loading stops it too.
            if (item.playStatus != 0) {
                item.playStatus = 0
                notifyDataSetChanged()
                EventBusHelper.getDefault().post(StopTimbreEvent())
            } else {
                // Shows loading until the player reports a start through playStartCallback.
                item.playStatus = 2
                notifyDataSetChanged()
                val event = PlayTimbreEvent()
                event.voiceId = item.voiceId
                event.fromList = true
                event.notUseSpeedAndPitch = false
                event.list = arrayListOf(item)
                // The callbacks hold this model, not a position, so they update the same object
                // however the rows move.
                event.playStartCallback = {
                    item.playStatus = 1
                    notifyDataSetChanged()
                }
                event.playFinishCallback = {
                    item.playStatus = 0
                    notifyDataSetChanged()
                }
                EventBusHelper.getDefault().post(event)
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so later binds reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: View = itemView.findViewById(R.id.timbreItemLayout)
        val nameTv: TextView = itemView.findViewById(R.id.timbreNameTv)
        val descTv: TextView = itemView.findViewById(R.id.timbreDescTv)
        val checkIv: ImageView = itemView.findViewById(R.id.timbreCheckIv)
        val playLayout: View = itemView.findViewById(R.id.timbrePlayLayout)
        val playIv: ImageView = itemView.findViewById(R.id.timbrePlayIv)
        val playLottieView: LottieAnimationView = itemView.findViewById(R.id.timbrePlayLottieView)
    }
}
