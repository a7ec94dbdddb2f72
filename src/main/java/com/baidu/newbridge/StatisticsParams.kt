/*
 * Builds the shared parameter map for script events; fromScript only unpacks a ScriptInitModel
 * into build. Every map has is_login, script_id and chapter_num. script_type and industry_category
 * appear only when a story is given, and rec_rank only when rank is non-empty.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel

/**
 * 剧本相关打点的公共参数：登录态、剧本 id、剧本类型、行业分类、章节、推荐位次
 */
object StatisticsParams {
    @JvmStatic
    fun build(
        agentId: String?,
        story: HintStoryModel?,
        chapter: HintChapterModel?,
        rank: String?
    ): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["is_login"] = if (AccountManager.getInstance().isLogin) "1" else "0"
        // A null agentId is sent as an empty string, so the key is always present.
        params["script_id"] = agentId ?: ""
        if (story != null) {
            val scriptType = story._type
            // _type 为 2 是单人剧本，其它（含 null）按群聊剧本上报
            if (scriptType != null && scriptType.toInt() == 2) {
                params["script_type"] = "single"
            } else {
                params["script_type"] = "group"
            }
            params["industry_category"] = StringUtils.toStringValue(story.classX)
        }
        // A missing chapter reports "0"; a chapter with a null idx reports an empty string.
        params["chapter_num"] = if (chapter != null) StringUtils.toStringValue(chapter.idx) else "0"
        if (!rank.isNullOrEmpty()) {
            params["rec_rank"] = rank
        }
        return params
    }

    /**
     * 由剧本初始化数据得出公共参数；推荐位次由调用方按所在位置补上
     */
    @JvmStatic
    fun fromScript(model: ScriptInitModel?): HashMap<String, Any> {
        return build(model?.chatExt?.agentId, model?.story, model?.chapter, null)
    }
}
