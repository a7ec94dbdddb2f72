/*
 * The same paged list as PageListView, with pull-to-refresh turned on by either constructor,
 * including inflation from XML.
 */
package com.baidu.newbridge.view.list

import android.content.Context
import android.util.AttributeSet
import com.baidu.crm.customui.listview.page.PageListView

/**
 * 应用内的分页列表：在PageListView上默认打开下拉刷新
 */
class YXPageListView : PageListView {

    constructor(context: Context) : super(context) {
        setEnableRefresh(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setEnableRefresh(true)
    }
}
