/*
 * Draft-create request body with every shared field declared here and starting as null. It has no
 * agentId, and the page uses it only while it has no id yet.
 */
package com.baidu.newbridge.modules.ugc.create.request.param

import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel

/**
 * Saves a new character as a draft.
 */
class UGCCreateParam : UGCContentParam {
    override var name: String? = null
    override var avatar: String? = null
    override var bgImage: String? = null
    override var character: String? = null
    override var prologue: String? = null
    override var intro: String? = null
    override var voice: VoiceModel? = null
    override var bgmId: String? = null
    override var bgmName: String? = null
    override var bgmUrl: String? = null
}
