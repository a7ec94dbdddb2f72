package com.baidu.newbridge

/**
 * The text read from the system clipboard (null when it holds none).
 */
class ClipboardData(val text: String?)
