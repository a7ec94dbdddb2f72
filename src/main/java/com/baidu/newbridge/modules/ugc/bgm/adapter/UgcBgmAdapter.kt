/*
 * Binds a list of background-music entries to RecyclerView rows. Each row gets rounded corners by
 * its place in the list, a name, optional tags, a checked look and one of three playback visuals.
 * The caller owns the list and its per-item checkStatus and playStatus, and the adapter only reads
 * them on each bind. Row taps go to clickListener and taps on any playback view go to
 * clickPlayListener, both with the bound position.
 */
package com.baidu.newbridge.modules.ugc.bgm.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.modules.ugc.bgm.model.UgcBGMModel
import com.baidu.newbridge.modules.usercenter.view.SingleLineTagLayout
import com.baidu.yuexia.R

class UgcBgmAdapter(
    private val context: Context?,
    val list: List<UgcBGMModel>,
    private val clickListener: (Int) -> Unit,
    private val clickPlayListener: (Int) -> Unit
) :
    RecyclerView.Adapter<UgcBgmAdapter.ViewHolder>() {

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_bgm, parent, false
            )
        )

    override fun onBindViewHolder(
        holder: ViewHolder, position: Int) {
        // Position 0 is checked before the last position, so a one-item list gets only the
        // top-rounded background and a visible divider.
        if (position == 0) {
            holder.divider.visibility = View.VISIBLE
            holder.rootLayout.setBackgroundResource(R.drawable.bg_rv_cornor_16dp_top)
        } else if (position == this.itemCount - 1) {
            // INVISIBLE rather than GONE, so the last row's divider keeps its layout space.
            holder.divider.visibility = View.INVISIBLE
            holder.rootLayout.setBackgroundResource(R.drawable.bg_rv_cornor_16dp_bottom)
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.bg_rv_cornor_16dp)
            holder.divider.visibility = View.VISIBLE
        }

        val model = list[position]

        // Listeners are replaced on every bind, so a recycled holder reports the position of the
        // row it now shows.
        holder.rootLayout.setOnClickListener {
            clickListener.invoke(position)
        }

        // The pause icon and both animations route to the same play callback, since the states
        // below show only one of them at a time.
        holder.pauseIcon.setOnClickListener {
            clickPlayListener.invoke(position)
        }
        holder.playAnimation.setOnClickListener {
            clickPlayListener.invoke(position)
        }
        holder.loadingAnimation.setOnClickListener {
            clickPlayListener.invoke(position)
        }
        holder.nameText.text = model.name

        val tags = model.list
        // A null or empty tag list hides the tag row but keeps its space.
        if (tags.isNullOrEmpty()) {
            holder.tagLayout.visibility = View.INVISIBLE
        } else {
            holder.tagLayout.visibility = View.VISIBLE
            holder.tagLayout.setTags(tags)
        }
        // A checkStatus of 1 marks the selected entry, and any other value is drawn unchecked.
        if (model.checkStatus == 1) {
            holder.checkedIcon.visibility = View.VISIBLE
            holder.nameText.setTextColor(Color.parseColor("#6354F0"))
        } else {
            holder.checkedIcon.visibility = View.INVISIBLE
            holder.nameText.setTextColor(Color.parseColor("#000000"))
        }
        // Must run before the playStatus branch, which starts or pauses whichever Lottie asset
        // this sets.
        updateCheckState(model.checkStatus == 1, holder)


        // Status 2 shows the playing animation, 0 the static pause icon and 1 the loading
        // animation. Other values leave these views as a recycled holder last showed them.
        when (model.playStatus) {
            // playing
            2 -> {
                holder.pauseIcon.visibility = View.INVISIBLE
                holder.loadingAnimation.visibility = View.INVISIBLE
                holder.loadingAnimation.pauseAnimation()
                holder.playAnimation.visibility = View.VISIBLE
                holder.playAnimation.playAnimation()
            }

            // paused
            0 -> {
                holder.pauseIcon.visibility = View.VISIBLE
                holder.loadingAnimation.visibility = View.INVISIBLE
                holder.loadingAnimation.pauseAnimation()
                holder.playAnimation.visibility = View.INVISIBLE
                holder.playAnimation.pauseAnimation()
            }

            // loading
            1 -> {
                holder.pauseIcon.visibility = View.INVISIBLE
                holder.loadingAnimation.visibility = View.VISIBLE
                holder.loadingAnimation.playAnimation()
                holder.playAnimation.visibility = View.INVISIBLE
                holder.playAnimation.pauseAnimation()

            }
        }
    }

    /**
     * Swaps the pause drawable and both Lottie assets between checked and unchecked variants. A
     * null context clears the pause icon's drawable.
     */
    fun updateCheckState(checked: Boolean, holder: ViewHolder) {
        if (checked) {
            holder.pauseIcon.setImageDrawable(context?.getDrawable(R.drawable.ic_audio_pause_checked))
            holder.playAnimation.setAnimation("lottie/audio_playing_checked.json")
            holder.loadingAnimation.setAnimation("lottie/ai_creating_loading.json")
        } else {
            holder.pauseIcon.setImageDrawable(context?.getDrawable(R.drawable.ic_audio_pause_unchecked))
            holder.playAnimation.setAnimation("lottie/audio_playing_unchecked.json")
            holder.loadingAnimation.setAnimation("lottie/loading_grey.json")
        }
    }


    /**
     * Looks up every row view once per holder, so binding makes no findViewById calls.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootLayout: ConstraintLayout = view.findViewById(R.id.rootCl)
        val checkedIcon: ImageView = view.findViewById(R.id.ivChecked)
        val pauseIcon: ImageView = view.findViewById(R.id.ivPause)
        val playAnimation: LottieAnimationView = view.findViewById(R.id.lottieAnimationPlay)
        val loadingAnimation: LottieAnimationView = view.findViewById(R.id.lottieAnimationLoading)
        val nameText: TextView = view.findViewById(R.id.tvName)
        val tagLayout: SingleLineTagLayout = view.findViewById(R.id.singleLineTags)
        val divider: View = view.findViewById(R.id.viewLine)
    }


}
