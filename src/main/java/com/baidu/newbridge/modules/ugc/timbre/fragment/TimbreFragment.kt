/*
 * Shows one tab's voice rows and changes those same model objects in place: clicks toggle
 * selection, unselectVoice and setPlayingVoiceId clear states, and each change redraws the whole
 * list. setData stores the model and pushes it to the adapter if one exists; onViewCreated builds
 * the adapter from what is stored.
 */
package com.baidu.newbridge.modules.ugc.timbre.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.TimbreItemAdapter
import com.baidu.newbridge.modules.ugc.timbre.UGCTimbreActivity
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreListItemModel
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreTabListItemModel
import com.baidu.yuexia.R

/**
 * One timbre tab: its voices, selectable up to the page's maximum.
 */
class TimbreFragment : Fragment() {
    private var data: TimbreListItemModel? = null
    private var adapter: TimbreItemAdapter? = null
    private var onItemSelectListener: TimbreItemAdapter.OnItemSelectListener? = null

    fun setOnItemSelectListener(listener: TimbreItemAdapter.OnItemSelectListener?) {
        onItemSelectListener = listener
    }

    /**
     * May come before the view exists; the list is bound once it does.
     */
    fun setData(model: TimbreListItemModel?) {
        data = model
        // A null model shows as an empty list.
        adapter?.updateItems(model?.list ?: emptyList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timbre, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvTimbre)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = TimbreItemAdapter(requireContext(), data?.list ?: emptyList()) { item ->
            onItemClick(item)
        }
        recyclerView.adapter = adapter
    }

    /**
     * A new voice is refused once the page's maximum is selected; an unselected voice loses its
     * weight.
     */
    private fun onItemClick(item: TimbreTabListItemModel) {
        if (item.selected != 1) {
            // A host that is not UGCTimbreActivity gives null, which is not false, so no limit is
            // applied.
            if ((activity as? UGCTimbreActivity)?.checkMaxSelection() == false) {
                return
            }
            item.selected = 1
        } else {
            item.selected = 0
            // Weight goes back to 100, the top of its range, so a later selection starts at full
            // weight.
            item.weight = 100
        }
        adapter?.notifyDataSetChanged()
        // Runs after the model changed, so the listener sees the new selected value.
        onItemSelectListener?.onItemSelect(item)
    }

    /**
     * The voice was removed in the edit view.
     */
    fun unselectVoice(voiceId: String?) {
        // Compares with ==, so every row with that id is cleared, and a null id matches only rows
        // without one.
        data?.list?.forEach {
            if (it.voiceId == voiceId) {
                it.selected = 0
                it.weight = 100
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clears the play marks of every voice but voiceId; null clears them all.
     */
    fun setPlayingVoiceId(voiceId: String?) {
        data?.list?.forEach {
            // Never sets a mark; the row of voiceId keeps whatever status it has.
            if (voiceId == null || it.voiceId != voiceId) {
                it.playStatus = 0
            }
        }
        adapter?.notifyDataSetChanged()
    }
}
