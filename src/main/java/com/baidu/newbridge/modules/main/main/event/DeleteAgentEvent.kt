/*
 * Carries only the removed agent's id, which is null until the sender sets it.
 */
package com.baidu.newbridge.modules.main.main.event

/**
 * An agent was removed from the user's feed (for example marked not interesting).
 */
class DeleteAgentEvent {
    var agentId: String? = null
}
