/*
 * Declares success and error callbacks, each told which Session the outcome belongs to.
 */
package com.baidu.newbridge

interface ResultListener {
    fun onDataLoaded(session: Session, result: Result?)

    fun onDataError(session: Session, error: ErrorInfo?)
}
