/*
 * Fetch strategy base whose shouldHandle accepts every fetch state, including null.
 */
package com.baidu.newbridge

abstract class BaseFetchStrategy<FETCH_STATE : FetchState?> : FetchStrategy<FETCH_STATE> {
    override fun shouldHandle(fetchState: FETCH_STATE): Boolean {
        return true
    }
}
