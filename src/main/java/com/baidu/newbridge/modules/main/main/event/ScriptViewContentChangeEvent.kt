package com.baidu.newbridge.modules.main.main.event

/**
 * The script shown on a detail page was changed (edited, rewound or restarted).
 */
class ScriptViewContentChangeEvent(val agentId: String? = null)
