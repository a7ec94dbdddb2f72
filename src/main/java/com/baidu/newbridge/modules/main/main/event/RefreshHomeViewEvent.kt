package com.baidu.newbridge.modules.main.main.event

/**
 * Asks the home feed to reload, starting with firstAgentId when it is set.
 */
class RefreshHomeViewEvent(val firstAgentId: String?)
