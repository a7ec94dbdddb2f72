/*
 * Builds the footer text once at init: the app version after a fixed prefix, then several fixed
 * label lines, each separated by a newline.
 */
package com.baidu.newbridge.modules.main.main.set.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.AppVersion
import com.baidu.yuexia.R

class BottomView : BaseView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_bottom
    }

    override fun init(context: Context?) {
        // The version is read only when the view initialises, so the text shows the version at
        // that moment; the newlines give each entry its own line inside the single versionTv.
        val versionName = AppVersion.versionName()
        val builder = StringBuilder()
            .append("当前版本：V")
            .append(versionName)
            .append("   京ICP证030173号-217A")
            .append("\n")
            .append("文心一言"+ " " + "Beijing-WenXinYiYan-20230821")
            .append("\n")
            .append("DeepSeek Chat"+ " " + "Beijing-DeepseekChat-202404280016")
            .append("\n")
            .append("豆包大模型（原名“云雀大模型”）"+ " " + "Beijing-YunQue-20230821")
            .append("\n")
            .append("abab"+ " " + "Shanghai-Abab-20230821")
        findViewById<TextView>(R.id.versionTv)
            .text = builder.toString()
    }
}
