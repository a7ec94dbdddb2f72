package com.baidu.newbridge.modules.ugc.create.event

import com.baidu.newbridge.utils.KeepAttr

/**
 * Posted after a draft is saved or a character published, so the works lists load again.
 */
class RefreshDraftListEvent : KeepAttr
