/*
 * Shared contract that lets UGCCreateActivity.fillParam fill the create, update and publish
 * requests with one generic method. The interface holds no state; each implementing class keeps
 * its own fields.
 */
package com.baidu.newbridge.modules.ugc.create.request.param

import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel
import com.baidu.newbridge.utils.KeepAttr

/**
 * What the creation page sends for a character: name, image, setting, prologue, intro, voice and
 * background music. Each request class declares the fields itself, since a signed body is built
 * from the fields its own class declares.
 */
interface UGCContentParam : KeepAttr {
    var name: String?
    var avatar: String?
    var bgImage: String?
    var character: String?
    var prologue: String?
    var intro: String?
    var voice: VoiceModel?
    var bgmId: String?
    var bgmName: String?
    var bgmUrl: String?
}
