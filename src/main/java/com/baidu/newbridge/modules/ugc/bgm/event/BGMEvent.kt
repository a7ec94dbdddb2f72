/*
 * Event carrying an optional tag plus selection and playback flags.
 */
package com.baidu.newbridge.modules.ugc.bgm.event

import com.baidu.newbridge.utils.KeepAttr

class BGMEvent(var tag: String? = null,var isSelect:Boolean?=false,var isPlay:Boolean?=false):KeepAttr
