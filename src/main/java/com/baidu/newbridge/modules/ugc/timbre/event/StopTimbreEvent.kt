package com.baidu.newbridge.modules.ugc.timbre.event

/**
 * Asks the timbre page to stop the preview.
 */
class StopTimbreEvent
