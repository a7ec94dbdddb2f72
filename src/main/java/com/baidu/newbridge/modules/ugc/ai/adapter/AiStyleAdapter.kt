/*
 * Binds each style to a name, a checked frame and a picture over a background colour, and reports
 * taps by position. The isChecked flag on the style itself decides which cell is framed.
 */
package com.baidu.newbridge.modules.ugc.ai.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle
import com.bumptech.glide.Glide
import com.baidu.yuexia.R

/**
 * Drawing styles in a row; the checked one is framed. A tap reports its position.
 */
class AiStyleAdapter(
    private val styles: List<AiStyle?>,
    private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<AiStyleAdapter.ViewHolder>() {

    override fun getItemCount(): Int = styles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_style, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val style = styles[position]
        holder.nameTv.text = style?.name
        // A null style shows no name and is never framed.
        holder.itemView.isSelected = style?.isChecked == true
        // INVISIBLE rather than GONE keeps the frame's space in the layout whether or not it is
        // shown.
        holder.checkedView.visibility = if (style?.isChecked == true) View.VISIBLE else View.INVISIBLE
        val bgColor = style?.bgColor
        if (!bgColor.isNullOrEmpty()) {
            // Color.parseColor accepts forms such as #RRGGBB. It throws IllegalArgumentException
            // on text it cannot read, and that case falls back to the default style background.
            try {
                holder.imageIv.setBackgroundColor(Color.parseColor(bgColor))
            } catch (e: IllegalArgumentException) {
                holder.imageIv.setBackgroundResource(R.color.ugc_style_default_bg)
            }
        }
        if (!style?.imageUrl.isNullOrEmpty()) {
            Glide.with(holder.imageIv).load(style?.imageUrl).into(holder.imageIv)
        }
        holder.itemView.setOnClickListener {
            // Position is read at tap time, and NO_POSITION during a removal is skipped.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                clickListener.invoke(index)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIv: ImageView = itemView.findViewById(R.id.styleIv)
        val nameTv: TextView = itemView.findViewById(R.id.styleNameTv)
        val checkedView: View = itemView.findViewById(R.id.styleCheckedView)
    }
}
