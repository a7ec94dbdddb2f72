/*
 * Binds a fixed list of items to RecyclerView holders. The subclass chooses the layout through
 * itemLayout, and that layout must contain coverIv and nameTv, which Holder looks up once per
 * holder. Clicks report the holder's position at click time rather than the position it was bound
 * at.
 */
package com.baidu.newbridge.modules.square.fragement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import com.baidu.yuexia.R

/**
 * Cards of a horizontal script section, laid out by itemLayout (cover and name). A tap reports
 * the card's position to onItemClick.
 */
open class PicAdapter(
    private val list: List<TabAgentItem>,
    val topicId: String,
    private val itemLayout: Int,
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<PicAdapter.Holder>() {

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.coverIv.setImageURI(item.cover)
        holder.nameTv.text = item.name
        holder.itemView.setOnClickListener {
            // Read when the click happens, so a row that has moved reports where it is now.
            // NO_POSITION, as for a holder being removed, is ignored.
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onItemClick(adapterPosition)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once when the holder is created, not on every bind.
         */
        val coverIv: AImageView = view.findViewById(R.id.coverIv)
        val nameTv: TextView = view.findViewById(R.id.nameTv)
    }
}
