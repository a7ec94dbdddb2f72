/*
 * Builds each row in getView from the TabAgentItem at that position, reusing convertView. Each
 * bind sets a fresh click listener that first logs the click and then launches the script route's
 * detail page with the agent id.
 */
package com.baidu.newbridge.modules.square.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.ListDataAdapter
import com.baidu.newbridge.NumberFormatter
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.StatisticsLogger
import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import com.baidu.yuexia.R

/**
 * Rows of a square script list (a category tab or a search): cover, name, text and use count. A
 * tap opens the script's detail page. topicId names the list for statistics.
 */
class SquareScriptAdapter(list: MutableList<TabAgentItem>, private val topicId: String) :
    ListDataAdapter<TabAgentItem>(list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is refilled completely, so no value from the previous item remains.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_square_script, parent, false)
        val item = dataList[position]
        view.findViewById<AImageView>(R.id.coverIv).setImageURI(item.cover)
        view.findViewById<TextView>(R.id.nameTv).text = item.name
        view.findViewById<TextView>(R.id.descTv).text = item.desc
        // NumberFormatter shapes the count, and a fixed suffix is appended to whatever it returns.
        view.findViewById<TextView>(R.id.useNumTv).text = NumberFormatter.formatCount(item.useNum) + "人聊过"
        view.setOnClickListener {
            // Logged before navigating, with the agent id, the row position and topicId as strings
            // and a final false argument.
            StatisticsLogger.logClick(item.agentId.toString(), position.toString(), topicId, false)
            val request = RouteRequest("script")
            request.setPage("detail")
            // The agent id is passed in its own type here, unlike the string form used for
            // logging.
            request.addParams("agentId", item.agentId)
            ActivityLauncher.start(parent.context, request)
        }
        return view
    }
}
