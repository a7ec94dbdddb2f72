package com.baidu.newbridge.modules.main.main.event

import com.baidu.newbridge.ChatMode

/**
 * A script page switched between immerse and talk mode. actId is the hash code of the activity
 * the page lives in, so only that activity reacts.
 */
class ChatChangeEvent(var actId: String?, var model: ChatMode?)
