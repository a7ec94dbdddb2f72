// Stand-in for the app's HTTP backend (which can't be had): rewriting a role's message
// (RewriteApi). Where the real backend runs a language model, the rephrased text here is made from
// the message itself and the role's stored name and character, in a form not yet given for it; a
// rewrite replaces the message in the script's chat ("chatThreads"), unless the text holds a word
// of "riskWords".
package com.baidu.yuexia.backend

import com.google.gson.JsonObject

/** Registered by ChatRoutes. */
object ScriptRoutes : RouteSet {

    override fun register(routes: Routes) {
        routes.post("/capi/v1/chat/rephrase") { req -> rephrase(req) }
        routes.post("/capi/v1/chat/rewrite") { req -> rewrite(req) }
    }

    /**
     * history holds the texts given so far, the original last; the answer differs from each.
     */
    private fun rephrase(req: BackendRequest): Any {
        val history = req.list("history").map { it.toString() }
        val original = history.lastOrNull() ?: throw ApiError(4000, "缺少原文")
        val script = State.find("scripts", "agentId", req.str("agentId")) ?: throw ApiError(1006, "内容已下线")
        val roles = script.getAsJsonArray("roles")
        val roleId = req.int("roleId")
        val role = if (roleId in 1..roles.size()) roles[roleId - 1].asJsonObject else null
        // the words said, without the role's manner in brackets before them
        val said = original.replace(Regex("^（[^）]*）"), "").trim()
        val name = role?.get("name")?.asString ?: "旁白"
        val manner = role?.get("desc")?.asString ?: "缓缓"
        val forms = listOf("（$manner）$name 低声说：$said", "$name 顿了顿，$said", "（$manner）$said……$name 没有再说下去。")
        val content = forms.firstOrNull { it !in history } ?: "$name 又说了一遍：$said（${history.size}）"
        return JsonObject().also { it.addProperty("content", content) }
    }

    private fun rewrite(req: BackendRequest): Any {
        val text = req.str("text")?.trim() ?: ""
        val risk = State.list("riskWords").map { it.asJsonObject }.firstOrNull { text.contains(it.get("word").asString) }
        val model = JsonObject()
        if (text.isEmpty() || risk != null) {
            model.addProperty("riskStatus", 1)
            model.addProperty("toast", risk?.get("toast")?.asString ?: "说点什么吧")
            return model
        }
        State.write {
            val thread = State.find("chatThreads", "threadId", req.str("threadId")) ?: throw ApiError(4040, "对话不存在")
            val answer = thread.getAsJsonArray("rounds").flatMap { it.asJsonObject.getAsJsonArray("answers") }
                .map { it.asJsonObject }.firstOrNull { it.get("messageId").asString == req.str("msgId") }
                ?: throw ApiError(4040, "消息不存在")
            answer.addProperty("text", text)
        }
        model.addProperty("riskStatus", 0)
        model.addProperty("content", text)
        model.addProperty("rewrite", text)
        return model
    }
}
