/*
 * All fields are nullable and start null, so a key left out of the answer reads as null, not 0.
 */
package com.baidu.newbridge.modules.usercenter.model

import com.baidu.newbridge.utils.KeepAttr

/**
 * The answer of /capi/v1/user/uinfosave. riskLevel: 0 and 1 saved, 2 saved and shown after review,
 * 3 rejected (spamInfo names the flagged fields, or banToast says why). auditStatus 1: an earlier
 * change is still under review, nothing was saved.
 */
class UserInfoSaveModel : KeepAttr {
    var riskLevel: Int? = null
    var auditStatus: Int? = null
    var banToast: String? = null
    var spamInfo: List<SpamInfoModel>? = null
}
