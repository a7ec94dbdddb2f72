/*
 * Each method fills a parameter object and passes it to BaseNetRequest.executeRequest, always with
 * false as the second argument, and returns the handle. The companion's init block ties every
 * parameter class to a path and a response model in ProtocolRegistry. All five registrations use
 * the one group name.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.square.model.SquareListModel
import com.baidu.newbridge.modules.square.model.SquareSearchSuggestModel
import com.baidu.newbridge.modules.square.model.SquareTabListModel
import com.baidu.newbridge.modules.square.model.tab.SquareHotTabData
import com.baidu.newbridge.modules.square.request.params.SquareHotParam
import com.baidu.newbridge.modules.square.request.params.SquareListParam
import com.baidu.newbridge.modules.square.request.params.SquareSearchParam
import com.baidu.newbridge.modules.square.request.params.SquareSuggestParam
import com.baidu.newbridge.modules.square.request.params.SquareTabListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Requests of the square: category tabs, search suggestion, a tab's scripts, the featured tab
 * and the search.
 */
class SquareRequest(context: Context) : BaseNetRequest(context) {

    companion object {
        /**
         * A companion object's init runs when the class is first loaded. The registrations are
         * therefore in place before any instance can send a request.
         */
        init {
            ProtocolRegistry.addProtocol("广场", SquareTabListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/square/tablist"), SquareTabListModel::class.java)
            ProtocolRegistry.addProtocol("广场", SquareSuggestParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/square/presetword"), SquareSearchSuggestModel::class.java)
            // Tab listing and search (below) both answer with SquareListModel, so one result type
            // serves both.
            ProtocolRegistry.addProtocol("广场", SquareListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/square/list"), SquareListModel::class.java)
            // The featured tab is the only request whose answer is parsed as SquareHotTabData.
            ProtocolRegistry.addProtocol("广场", SquareHotParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/square/hot"), SquareHotTabData::class.java)
            ProtocolRegistry.addProtocol("广场", SquareSearchParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/square/search"), SquareListModel::class.java)
        }
    }

    fun getTabList(callback: ResponseCallback<SquareTabListModel?>?): RequestHandle {
        return executeRequest(SquareTabListParam(), false, callback)
    }

    fun getSuggest(callback: ResponseCallback<SquareSearchSuggestModel?>?): RequestHandle {
        return executeRequest(SquareSuggestParam(), false, callback)
    }

    /**
     * base is the cursor of the previous page, null for the first.
     */
    fun getTabScripts(tab: String?, base: String?, callback: ResponseCallback<SquareListModel?>?): RequestHandle {
        // tab and base are passed as given, null included. For example, getTabScripts(tab, null,
        // cb) loads the first page, and passing the cursor from that answer loads the next.
        val param = SquareListParam()
        param.tab = tab
        param.base = base
        return executeRequest(param, false, callback)
    }

    /**
     * Takes no parameters; the request is identified only by its parameter class.
     */
    fun getHot(callback: ResponseCallback<SquareHotTabData?>?): RequestHandle {
        return executeRequest(SquareHotParam(), false, callback)
    }

    fun search(keyword: String?, sort: Int, type: Int, base: String?, callback: ResponseCallback<SquareListModel?>?): RequestHandle {
        // sort and type are sent as raw ints without range checks. base pages the results in the
        // same way as in getTabScripts.
        val param = SquareSearchParam()
        param.keyword = keyword
        param.sort = sort
        param.type = type
        param.base = base
        return executeRequest(param, false, callback)
    }
}
