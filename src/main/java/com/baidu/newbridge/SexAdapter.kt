/*
 * Binds each preference item to a row of the sex choice grid: its name in nameTv, and select == 1
 * as both the row's activated state and the text's selected state, so one layout styles the chosen
 * option.
 */
package com.baidu.newbridge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListItemModel
import com.baidu.yuexia.R

/**
 * The sex choices of the content preference; the chosen one (select 1) shows selected.
 */
class SexAdapter(private val context: Context, val list: List<PreferenceListItemModel>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when given one; every field is set again below, so stale state
        // from a previous item can't remain.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_preference_sex, parent, false)
        val item = list[position]
        val nameTv = view.findViewById<TextView>(R.id.nameTv)
        nameTv.text = item.name
        // activated, as the GridView resets a row's selected state when it lays it out
        view.isActivated = item.select == 1
        nameTv.isSelected = item.select == 1
        return view
    }
}
