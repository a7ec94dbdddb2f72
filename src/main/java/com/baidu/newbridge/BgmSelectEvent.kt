package com.baidu.newbridge

import com.baidu.newbridge.utils.KeepAttr

/**
 * Posted when a music row is selected or unselected, so the page can show or hide its save bar.
 */
class BgmSelectEvent : KeepAttr
