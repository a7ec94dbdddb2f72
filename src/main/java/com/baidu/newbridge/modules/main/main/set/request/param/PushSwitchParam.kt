/*
 * Holds the parameters of one push-switch request, a kind code and its new state; both stay 0
 * unless set.
 */
package com.baidu.newbridge.modules.main.main.set.request.param

import com.baidu.newbridge.utils.KeepAttr

/**
 * /capi/v1/client/setpushswitch: one push kind and its new state (1 on, 0 off). Kinds: 1 likes,
 * 2 chats, 3 audit results, 4 activities, 5 content pushes, 6 follows.
 */
class PushSwitchParam : KeepAttr {
    var type: Int = 0
    var switchStatus: Int = 0
}
