/*
 * Carries the changed agent's id, which is null until the sender sets it.
 */
package com.baidu.newbridge.modules.main.main.event

/**
 * The content of an agent changed on another screen; pages showing agentId reload it.
 */
class RefreshScriptViewEvent {
    var agentId: String? = null
}
