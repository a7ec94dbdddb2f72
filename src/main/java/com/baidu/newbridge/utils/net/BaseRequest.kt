/*
 * Adds nothing to BaseNetRequest except a static createUrlModel that Java callers can reach as
 * BaseRequest.createUrlModel.
 */
package com.baidu.newbridge.utils.net

import android.content.Context
import com.baidu.crm.okhttp.UrlModel

/**
 * The same request base as [BaseNetRequest], under the name some request classes use.
 */
open class BaseRequest(context: Context?) : BaseNetRequest(context) {

    companion object {
        @JvmStatic
        fun createUrlModel(path: String): UrlModel = BaseNetRequest.createUrlModel(path)
    }
}
