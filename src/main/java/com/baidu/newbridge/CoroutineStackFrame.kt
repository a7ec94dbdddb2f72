/*
 * Links a frame to its caller frame, forming a chain that ends at null.
 */
package com.baidu.newbridge

interface CoroutineStackFrame {
    val callerFrame: CoroutineStackFrame?
}
