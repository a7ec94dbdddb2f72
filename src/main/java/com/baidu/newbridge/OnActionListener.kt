/*
 * One callback with no arguments and no result, onAction.
 */
package com.baidu.newbridge

interface OnActionListener {
    fun onAction()
}
