/*
 * Shows a single-choice age filter in a PopupWindow placed near an anchor view. show stores the
 * context, anchor, current age and listener, then showPopup syncs each model's select flag to that
 * age, inflates a list backed by AgeAdapter and places the popup. Tapping a row marks only it
 * selected, dismisses, and reports its name, and every dismissal also calls listener.dismiss. The
 * ageModels list persists across shows, so the last selection carries over when selectedAge is
 * empty.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreAgeSelectPopModel
import com.baidu.yuexia.R

class TimbreAgePopup {
    private var listener: SelectListener? = null
    private var popupWindow: PopupWindow? = null
    /**
     * select is 1 for the chosen entry and 0 otherwise; the first entry starts as the only one
     * selected.
     */
    private val ageModels: MutableList<TimbreAgeSelectPopModel> = mutableListOf(
        TimbreAgeSelectPopModel(
            1,
            "全部年龄"
        ),
        TimbreAgeSelectPopModel(0, "少儿"),
        TimbreAgeSelectPopModel(0, "青年"),
        TimbreAgeSelectPopModel(0, "中年"),
        TimbreAgeSelectPopModel(0, "老年")
    )
    private var context: Context? = null
    private var anchorView: View? = null
    private var selectedAge: String? = null

    private fun showPopup() {
        // An empty age keeps the existing flags, while a name that matches no entry clears every
        // flag.
        if (!TextUtils.isEmpty(selectedAge)) {
            for (ageModel in ageModels) {
                if (TextUtils.equals(
                        ageModel.name,
                        selectedAge
                    )
                ) {
                    ageModel.select = 1
                } else {
                    ageModel.select = 0
                }
            }
        }
        // A new PopupWindow is built on each show, replacing the field's previous reference.
        popupWindow = PopupWindow(context)
        // 设置背景为透明
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 加载弹窗布局
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.pop_timbre_age_select, null)
        val listView = popupView.findViewById<ListView>(R.id.listView)

        // 创建数据适配器

        val adapter = AgeAdapter(context, ageModels)
        listView.adapter = adapter

        // 设置 ListView 项点击监听器
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { av, view, position, l ->
                for (model in ageModels) {
                    model.select = 0
                }
                ageModels[position].select = 1
                adapter.notifyDataSetChanged()
                // Dismissing before onSelected means the listener gets dismiss first, then the
                // chosen name.
                popupWindow?.dismiss()
                listener?.onSelected(ageModels[position].name!!)

            }
        popupWindow?.setOnDismissListener { listener?.dismiss() }

        // 设置弹窗的视图
        popupWindow?.contentView = popupView

        // 点击外部消失
        popupWindow?.isOutsideTouchable = true

        // 设置弹窗获取焦点
        popupWindow?.isFocusable = true

        // 显示弹窗
        val screenWidth: Int = DensityUtil.screenWidth(context!!)
        val location = IntArray(2)
        anchorView?.getLocationOnScreen(location)

        // The x offset puts the popup's left edge 130dp from the screen's right edge, and y is
        // 14dp below the anchor's top on screen.
        popupWindow?.showAtLocation(
            anchorView,
            Gravity.NO_GRAVITY,
            screenWidth - DensityUtil.dpToPx(130f),
            location[1] + DensityUtil.dpToPx(14f)
        )
    }

    fun show(context: Context?, selectAge: String, anchorView: View?, listener: SelectListener?) {
        this.context = context
        this.anchorView = anchorView
        this.selectedAge = selectAge
        this.listener = listener
        showPopup()
    }

    inner class AgeAdapter(context: Context?, list: List<TimbreAgeSelectPopModel>) :
        BaseListAdapter<TimbreAgeSelectPopModel?>(context, list) {
        /**
         * Every row uses the same item layout regardless of type or position.
         */
        override fun i(viewType: Int, position: Int): Int {
            return R.layout.pop_timbre_age_select_item
        }

        override fun f(viewType: Int, inflate: View, parent: ViewGroup?, position: Int): Any? {
            return AgeViewHolder(inflate)
        }

        override fun a(
            holder: Any,
            position: Int,
            inflate: View?,
            parent: ViewGroup?,
            viewType: Int
        ) {
            // Selected rows show the icon with bold highlight text; others hide the icon but keep
            // its space.
            val model = getItem(position) as TimbreAgeSelectPopModel
            val ageViewHolder = holder as AgeViewHolder
            ageViewHolder.titleView.text = model.name
            ageViewHolder.iconView.visibility =
                if (model.select == 1) View.VISIBLE else View.INVISIBLE
            if (model.select == 1) {
                ageViewHolder.titleView.setTextColor(Color.parseColor("#6354F0"))
                ageViewHolder.titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                ageViewHolder.titleView.setTextColor(Color.parseColor("#000311"))
                ageViewHolder.titleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            // The last row hides its divider, and GONE collapses its space.
            if (position == ageModels.size - 1) {
                ageViewHolder.divider.visibility = View.GONE
            } else {
                ageViewHolder.divider.visibility = View.VISIBLE
            }
        }

        /**
         * Caches the row's title, icon and divider views from the inflated item layout.
         */
        inner class AgeViewHolder(itemView: View) {
            val titleView: TextView
            val iconView: ImageView
            val divider: View

            init {
                titleView = itemView.findViewById(R.id.text)
                iconView = itemView.findViewById(R.id.image)
                divider = itemView.findViewById(R.id.line)
            }
        }
    }

    /**
     * Receives the chosen entry's name on selection, and dismiss whenever the popup closes.
     */
    interface SelectListener {
        fun onSelected(age: String)
        fun dismiss()
    }
}
