/*
 * Binds the home feed to a ViewPager2, with one ScriptView page per ScriptListItemModel.
 * onBindViewHolder loads a script only when the holder's agent changes or a reload forces page 0,
 * and it releases the old script first. It also runs an item's one-shot ready callback and, once,
 * attaches the current page to the bottom view. Every created holder is remembered so that release
 * can free all scripts. The setters are read at bind time, so they affect only binds made after
 * they are set.
 */
package com.baidu.newbridge.modules.main.main.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.newbridge.TurnNextListener
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.view.HomeBottomView
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.yuexia.R

/**
 * Pages of the home pager: one ScriptView per feed item. A page keeps its script while it is
 * rebound to the same agent; after a full reload the first page is loaded afresh. The first bind
 * of the current page hands it to the bottom view and reports that the first screen is ready.
 */
class HomePageAdapter : RecyclerView.Adapter<HomePageAdapter.ViewHolder>() {

    var dataList: MutableList<ScriptListItemModel> = ArrayList()
        private set

    private var context: Context? = null
    private var viewPager: ViewPager2? = null
    private var homeBottomView: HomeBottomView? = null
    private var resumedChecker: (() -> Boolean)? = null
    private var guideDismissedListener: ((Boolean) -> Unit)? = null
    private var turnNextListener: TurnNextListener? = null
    /**
     * Set by setLoadingState and cleared by the next bind of position 0, so only one bind is
     * forced per reload.
     */
    private var reloading = false
    /**
     * Never reset, so the bottom view hand-off happens once per adapter.
     */
    private var firstScreenShown = false
    /**
     * Every holder created here, kept so that release reaches each page and not only those on
     * screen.
     */
    private val holders = HashSet<ViewHolder>()

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * The list is shared with the presenter, so later changes only need a notify.
     */
    fun setData(list: List<ScriptListItemModel>) {
        @Suppress("UNCHECKED_CAST")
        dataList = list as? MutableList<ScriptListItemModel> ?: ArrayList(list)
    }

    fun bindViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
    }

    fun bindHomeBottomView(homeBottomView: HomeBottomView) {
        this.homeBottomView = homeBottomView
    }

    fun setResumedChecker(checker: () -> Boolean) {
        resumedChecker = checker
    }

    fun setGuideDismissedListener(listener: (Boolean) -> Unit) {
        guideDismissedListener = listener
    }

    fun setTurnNextListener(listener: TurnNextListener) {
        turnNextListener = listener
    }

    /**
     * The pages ask for the next script (or report that theirs failed) through this listener.
     */
    fun getTurnNextListener(): TurnNextListener? = turnNextListener

    /**
     * true when the list was replaced by a reload: the first page then reloads even if it shows
     * the same agent.
     */
    fun setLoadingState(isLoadingData: Boolean) {
        reloading = isLoadingData
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.item_home_script_page, parent, false)
        val holder = ViewHolder(view)
        holders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        val scriptView = holder.scriptView
        // Example: after a reload, binding position 0 forces a load even if the holder already
        // shows that agent, and it clears the flag, so positions 1 and 2 load only when their
        // agent changes.
        val forceReload = reloading && position == 0
        if (forceReload) {
            reloading = false
        }
        scriptView.cIndex = position
        if (forceReload || holder.boundAgentId != item.agentId) {
            // A fresh holder has no script yet, so there is nothing to release.
            if (holder.boundAgentId != null) {
                scriptView.releaseResources()
            }
            holder.boundAgentId = item.agentId
            scriptView.listItemModel = item
            // A page bound while the home page is not in front stays silent.
            scriptView.setEnableSpeakTTS(resumedChecker?.invoke() ?: true)
            scriptView.loadScriptWithDefaults(item.agentId, false)
        }
        // runnable is one-shot: clearing it before posting keeps a rebind of the same item from
        // calling onReady twice.
        val ready = item.runnable
        if (ready != null) {
            item.runnable = null
            // Posted, so onReady runs on a later pass of the main loop, after this bind has
            // returned.
            scriptView.post { ready.onReady(scriptView) }
        }
        if (!firstScreenShown && position == (viewPager?.currentItem ?: 0)) {
            firstScreenShown = true
            scriptView.post {
                val bottomView = homeBottomView
                // A bottom view that already has a script is left as it is.
                if (bottomView != null && bottomView.scriptView == null) {
                    bottomView.bindScriptView(scriptView, false)
                }
                guideDismissedListener?.invoke(false)
            }
        }
    }

    /**
     * Frees every page's script, for when the page is destroyed.
     */
    fun release() {
        for (holder in holders) {
            // Only holders with a loaded script are released, and boundAgentId is cleared so that
            // a later bind loads again.
            if (holder.boundAgentId != null) {
                holder.scriptView.releaseResources()
                holder.boundAgentId = null
            }
        }
        holders.clear()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scriptView: ScriptView = itemView.findViewById(R.id.scriptView)
        /**
         * The agent whose script this page holds; null before the first load and after release.
         */
        var boundAgentId: String? = null
    }
}
