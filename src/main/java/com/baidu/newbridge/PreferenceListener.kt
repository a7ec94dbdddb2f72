/*
 * Implemented by whatever shows the preference list; onError carries a numeric code and a message
 * that may be null.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListModel

/**
 * Progress of the content preference view: the list loading, loaded or failed, and the choice
 * saved.
 */
interface PreferenceListener {
    fun onLoading()

    fun onLoaded(data: PreferenceListModel)

    fun onError(code: Int, msg: String?)

    fun onSaved()
}
