// Stand-in for the app's HTTP backend (which can't be had): the script chat (ChatRepository).
// Where the real backend runs a language model, the replies here are made from the sent text and
// the script's stored roles and chapters. A script's chat is kept in "chatThreads" (rounds: the
// user's text, or none for the prologue and a continued story, and the answers to it); a chapter
// ends when the user's text holds the chapter's keyword ("chatGoals"), and the last one passes
// the script; a text holding a word of "riskWords" is refused with its toast.
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ChatRoutes : RouteSet {

    /** Rounds in one page of history. */
    const val PAGE = 3

    override fun register(routes: Routes) {
        routes.post("/capi/v1/chat/init") { req -> init(req) }
        routes.post("/capi/v1/chat/history") { req -> history(req) }
        routes.post("/capi/v1/chat/send") { req -> send(req) }
        routes.post("/capi/v1/chat/continue") { req -> continueStory(req) }
        routes.post("/capi/v1/chat/suggestion") { req -> suggestion(req) }
        // rewriting a message (the chat's screens)
        ScriptRoutes.register(routes)
    }

    private fun init(req: BackendRequest): Any {
        val script = script(req.str("agentId"), req.bool("preview"))
        return State.write {
            val thread = thread(script)
            val messageId = req.str("messageId")
            if (messageId == "0") {
                State.list("chatThreads").remove(thread)
            } else if (!messageId.isNullOrEmpty()) {
                // back to a role's message: what came after it goes (a user's message goes when
                // it is sent again, as a rebuild)
                cut(thread, messageId, true)
            }
            initModel(req, script, thread(script))
        }
    }

    private fun initModel(req: BackendRequest, script: JsonObject, thread: JsonObject): JsonObject {
        val chapters = script.getAsJsonArray("chapters")
        val idx = thread.get("chapter").asInt
        val rounds = thread.getAsJsonArray("rounds")
        val talked = rounds.any { it.asJsonObject.has("text") }
        val model = JsonObject()
        model.add("chatExt", chatExt(script, thread))
        model.addProperty("threadId", thread.get("threadId").asString)
        val story = JsonObject()
        story.addProperty("name", script.str("name"))
        story.addProperty("_type", if (chapters.size() > 1) 1 else 2)
        story.addProperty("abstract", script.str("desc"))
        story.addProperty("desc", script.str("desc"))
        story.addProperty("cover", req.url(script.str("cover")))
        story.addProperty("version", "1")
        model.add("story", story)
        model.add("chapter", chapter(script, idx))
        val roles = JsonArray()
        for (i in 0 until script.getAsJsonArray("roles").size()) roles.add(role(req, script, i + 1))
        model.add("roleList", roles)
        val author = State.find("users", "yid", script.get("authorYid")?.asString)
        if (author != null) {
            val creator = JsonObject()
            creator.add("yid", author.get("yid"))
            creator.addProperty("yname", author.str("name"))
            creator.addProperty("yavatar", req.url(author.str("avatar")))
            model.add("ugcCreator", creator)
        }
        if (thread.get("passed").asBoolean) {
            model.add("progress", progress("pass", passToast(script)))
        }
        model.addProperty("roleInterval", script.get("roleInterval")?.asInt ?: 0)
        model.addProperty("likeNum", script.get("likeCount")?.asInt ?: 0)
        // the signed-in user's like, and whether the script is theirs
        val me = UserRoutes.me()
        model.addProperty("isKike", if (State.filter("likes") { it.get("yid").asLong == me && it.str("agentId") == script.str("agentId") }.isEmpty()) 0 else 1)
        val mine = if (script.get("authorYid")?.asLong == me) 1 else 0
        model.addProperty("isCreator", mine)
        model.addProperty("isAuthor", mine)
        model.addProperty("useNum", (script.get("chatCount")?.asInt ?: 0).toString())
        model.addProperty("hasHistory", talked)
        model.addProperty("chatStatus", if (talked) 1 else 0)
        if (!talked) {
            // the prologue is replayed from here until the user has said something
            val history = JsonArray()
            for (round in rounds) {
                for (answer in round.asJsonObject.getAsJsonArray("answers")) {
                    val a = answer.asJsonObject
                    val item = JsonObject()
                    item.addProperty("messageId", a.str("messageId"))
                    item.addProperty("type", if (a.get("roleId").asInt == 0) 4 else 3)
                    item.add("roleInfo", role(req, script, a.get("roleId").asInt))
                    val content = JsonArray()
                    content.add(textContent(a.str("text")))
                    item.add("content", content)
                    history.add(item)
                }
            }
            model.add("history", history)
        }
        return model
    }

    /**
     * The PAGE rounds before messageId (a round's id or one of its answers'), oldest first; the
     * newest page without one.
     */
    private fun history(req: BackendRequest): Any {
        val script = script(req.str("agentId"), req.bool("preview"))
        return State.write {
            val rounds = thread(script).getAsJsonArray("rounds").map { it.asJsonObject }
            val messageId = req.str("messageId")
            val end = if (messageId.isNullOrEmpty()) rounds.size else rounds.indexOfFirst { holds(it, messageId) }.coerceAtLeast(0)
            val list = JsonArray()
            for (round in rounds.subList((end - PAGE).coerceAtLeast(0), end)) {
                val item = JsonObject()
                item.addProperty("pageToken", round.str("id"))
                if (round.has("text")) {
                    val text = JsonObject()
                    text.addProperty("query", round.str("text"))
                    val data = JsonObject()
                    data.add("text", text)
                    val message = JsonObject()
                    message.add("data", data)
                    val query = JsonObject()
                    query.add("message", JsonArray().also { it.add(message) })
                    item.add("query", query)
                }
                val answers = JsonArray()
                for (answer in round.getAsJsonArray("answers")) {
                    val a = answer.asJsonObject
                    val said = JsonObject()
                    said.add("roleInfo", role(req, script, a.get("roleId").asInt))
                    said.add("content", textContent(a.str("text")))
                    answers.add(msg(a.str("messageId"), "end", result(null, null, said.toString())))
                }
                item.add("answer", answers)
                list.add(item)
            }
            JsonObject().also { it.add("list", list) }
        }
    }

    /**
     * The reply as a stream: the check of the text, the role that answers, its answer, then the
     * progress (the next chapter, or the pass after the last one).
     */
    private fun send(req: BackendRequest): Any {
        val ext = req.json?.getAsJsonObject("chatExt")
        // scene 1: a preview of a script not yet published
        val script = script(req.str("agentId"), ext?.get("scene")?.asInt == 1)
        val text = req.str("text")?.trim() ?: ""
        val risk = State.list("riskWords").map { it.asJsonObject }.firstOrNull { text.contains(it.str("word") ?: "\u0000") }
        val events = ArrayList<JsonObject>()
        State.write {
            val thread = thread(script)
            if (ext?.get("rebuild")?.asBoolean == true) {
                cut(thread, ext.str("messageId") ?: "", false)
            }
            val roundId = "u" + State.nextId()
            if (text.isEmpty() || risk != null) {
                val toast = risk?.str("toast") ?: "说点什么吧"
                events.add(msg(roundId, "end", step("check", progress("", toast).toString(), 3)))
                return@write
            }
            events.add(msg(roundId, "end", step("check", progress("", "").toString(), 0)))
            val roles = script.getAsJsonArray("roles").map { it.asJsonObject }
            val rounds = thread.getAsJsonArray("rounds")
            // the role named in the text answers, else the roles take turns
            val named = roles.indexOfFirst { text.contains(it.str("name") ?: "\u0000") }
            val roleId = (if (named >= 0) named else rounds.size() % roles.size) + 1
            val role = roles[roleId - 1]
            val chapter = script.getAsJsonArray("chapters")[thread.get("chapter").asInt].asJsonObject
            val reply = "（${role.str("desc")}）你说「$text」……${chapter.str("intro")}"
            val answerId = "a" + State.nextId()
            val round = JsonObject()
            round.addProperty("id", roundId)
            round.addProperty("text", text)
            round.add("answers", JsonArray().also { it.add(answer(answerId, roleId, reply)) })
            rounds.add(round)
            events.add(msg(answerId, "end", step("role", JsonObject().also { it.add("roleInfo", role(req, script, roleId)) }.toString(), 0)))
            events.add(msg(answerId, "end", reply(reply, roundId)))
            events.add(progressEvent(req, script, thread, text))
            // the chapter the story is in after this round
            round.add("chapter", thread.get("chapter"))
        }
        return stream(events)
    }

    /**
     * The story goes on without the user: the narrator tells the chapter's opening again.
     */
    private fun continueStory(req: BackendRequest): Any {
        val script = script(req.str("agentId"), false)
        val events = ArrayList<JsonObject>()
        State.write {
            val thread = thread(script)
            val chapter = script.getAsJsonArray("chapters")[thread.get("chapter").asInt].asJsonObject
            val answerId = "a" + State.nextId()
            val round = JsonObject()
            round.addProperty("id", "n" + State.nextId())
            round.add("chapter", thread.get("chapter"))
            round.add("answers", JsonArray().also { it.add(answer(answerId, 0, chapter.str("opening"))) })
            thread.getAsJsonArray("rounds").add(round)
            events.add(msg(answerId, "end", step("role", JsonObject().also { it.add("roleInfo", role(req, script, 0)) }.toString(), 0)))
            events.add(msg(answerId, "end", reply(chapter.str("opening"), "")))
        }
        return stream(events)
    }

    /**
     * Replies the user might send: to the role that spoke last, about the chapter, and the
     * chapter's hint.
     */
    private fun suggestion(req: BackendRequest): Any {
        val script = script(req.str("agentId"), req.bool("preview"))
        return State.write {
            val thread = thread(script)
            val chapter = script.getAsJsonArray("chapters")[thread.get("chapter").asInt].asJsonObject
            val last = thread.getAsJsonArray("rounds").lastOrNull()?.asJsonObject
                ?.getAsJsonArray("answers")?.lastOrNull()?.asJsonObject?.get("roleId")?.asInt ?: 1
            val roles = script.getAsJsonArray("roles")
            val name = roles[((if (last > 0) last else 1) - 1).coerceAtMost(roles.size() - 1)].asJsonObject.str("name")
            val texts = mutableListOf("${name}，你在隐瞒什么？")
            goal(script, thread)?.str("hint")?.let { texts.add(it) }
            texts.add("关于${chapter.str("title")}，还有什么线索？")
            val list = JsonArray()
            for (t in texts) list.add(textContent(t))
            JsonObject().also { it.add("suggestion", list) }
        }
    }

    // ---- the stream's events ----

    private fun stream(events: List<JsonObject>): SseResponse = SseResponse { out ->
        for (event in events) {
            out.pause(30)
            out.event("message", event, event.str("messageId"))
        }
    }

    private fun progressEvent(req: BackendRequest, script: JsonObject, thread: JsonObject, text: String): JsonObject {
        val id = "p" + State.nextId()
        val goal = goal(script, thread)
        if (goal == null || !text.contains(goal.str("keyword") ?: "\u0000")) {
            return msg(id, "end", step("progress", progress("", "").toString(), 0))
        }
        val next = thread.get("chapter").asInt + 1
        if (next >= script.getAsJsonArray("chapters").size()) {
            thread.addProperty("passed", true)
            return msg(id, "end", step("progress", progress("pass", passToast(script)).toString(), 0))
        }
        thread.addProperty("chapter", next)
        val model = JsonObject()
        model.add("chapter", chapter(script, next))
        model.add("chatExt", chatExt(script, thread))
        return msg(id, "end", step("transition", model.toString(), 0))
    }

    private fun msg(messageId: String?, eventType: String, result: JsonObject): JsonObject {
        val msg = JsonObject()
        msg.addProperty("code", 0)
        msg.addProperty("messageId", messageId)
        msg.addProperty("eventType", eventType)
        msg.add("result", JsonArray().also { it.add(result) })
        return msg
    }

    private fun step(name: String, content: String, riskLevel: Int): JsonObject {
        val step = JsonObject()
        step.addProperty("name", name)
        step.addProperty("content", content)
        val steps = JsonObject()
        steps.add("steps", JsonArray().also { it.add(step) })
        return result(steps, riskLevel, null)
    }

    private fun reply(text: String?, userMsgId: String): JsonObject {
        val item = textContent(text)
        item.addProperty("userMsgId", userMsgId)
        item.addProperty("nextRoleId", 0)
        return result(null, null, JsonArray().also { it.add(item) }.toString())
    }

    private fun result(runDetail: JsonObject?, riskLevel: Int?, data: String?): JsonObject {
        val result = JsonObject()
        if (runDetail != null) result.add("runDetail", runDetail)
        if (data != null) {
            val component = JsonObject()
            component.addProperty("data", data)
            val content = JsonObject()
            content.add("components", JsonArray().also { it.add(component) })
            result.add("content", content)
        }
        result.addProperty("riskLevel", riskLevel ?: 0)
        return result
    }

    // ---- stored data ----

    private fun script(agentId: String?, preview: Boolean): JsonObject {
        val script = State.find("scripts", "agentId", agentId)
        if (script == null || (script.get("status")?.asInt == 0 && !preview)) {
            throw ApiError(1006, "内容已下线")
        }
        return script
    }

    /** The script's chat, begun with its prologue when there is none. */
    private fun thread(script: JsonObject): JsonObject {
        val agentId = script.str("agentId")
        State.find("chatThreads", "agentId", agentId)?.let { return it }
        val chapter = script.getAsJsonArray("chapters")[0].asJsonObject
        val thread = JsonObject()
        thread.addProperty("agentId", agentId)
        thread.addProperty("threadId", "t$agentId")
        thread.addProperty("chapter", 0)
        thread.addProperty("passed", false)
        val prologue = JsonObject()
        prologue.addProperty("id", "p" + State.nextId())
        prologue.addProperty("chapter", 0)
        val answers = JsonArray()
        answers.add(answer("a" + State.nextId(), 0, chapter.str("intro")))
        answers.add(answer("a" + State.nextId(), 1, chapter.str("opening")))
        prologue.add("answers", answers)
        thread.add("rounds", JsonArray().also { it.add(prologue) })
        State.list("chatThreads").add(thread)
        return thread
    }

    /**
     * Drops the rounds after the one that holds messageId, and that one too unless keep and
     * messageId is one of its answers (then the answers after it); the chapter goes back to
     * where it was.
     */
    private fun cut(thread: JsonObject, messageId: String, keep: Boolean) {
        val rounds = thread.getAsJsonArray("rounds")
        val at = rounds.indexOfFirst { holds(it.asJsonObject, messageId) }
        if (at < 0 || (keep && rounds[at].asJsonObject.str("id") == messageId)) {
            return
        }
        val answers = rounds[at].asJsonObject.getAsJsonArray("answers")
        val kept = if (keep) at + 1 else at
        while (rounds.size() > kept) rounds.remove(rounds.size() - 1)
        if (keep) {
            while (answers.size() > 0 && answers.last().asJsonObject.str("messageId") != messageId) answers.remove(answers.size() - 1)
        }
        thread.addProperty("chapter", if (kept > 0) rounds[kept - 1].asJsonObject.get("chapter")?.asInt ?: 0 else 0)
        thread.addProperty("passed", false)
    }

    private fun holds(round: JsonObject, messageId: String): Boolean =
        round.str("id") == messageId || round.getAsJsonArray("answers").any { it.asJsonObject.str("messageId") == messageId }

    private fun goal(script: JsonObject, thread: JsonObject): JsonObject? {
        val chapterId = script.getAsJsonArray("chapters")[thread.get("chapter").asInt].asJsonObject.str("chapterId")
        return State.filter("chatGoals") { it.str("agentId") == script.str("agentId") && it.str("chapterId") == chapterId }.firstOrNull()
    }

    /** The player's place among those who passed the script. */
    private fun passToast(script: JsonObject) = ((script.get("chatCount")?.asInt ?: 0) + 1).toString()

    private fun answer(messageId: String, roleId: Int, text: String?): JsonObject {
        val answer = JsonObject()
        answer.addProperty("messageId", messageId)
        answer.addProperty("roleId", roleId)
        answer.addProperty("text", text)
        return answer
    }

    private fun chatExt(script: JsonObject, thread: JsonObject): JsonObject {
        val ext = JsonObject()
        ext.addProperty("agentId", script.str("agentId"))
        ext.addProperty("chapterId", script.getAsJsonArray("chapters")[thread.get("chapter").asInt].asJsonObject.str("chapterId"))
        return ext
    }

    private fun chapter(script: JsonObject, idx: Int): JsonObject {
        val stored = script.getAsJsonArray("chapters")[idx].asJsonObject
        val chapter = JsonObject()
        chapter.addProperty("idx", idx)
        chapter.addProperty("title", stored.str("title"))
        chapter.addProperty("goal", stored.str("intro"))
        return chapter
    }

    /** Role roleId of the script: 1.. its roles, 0 the narrator. */
    private fun role(req: BackendRequest, script: JsonObject, roleId: Int): JsonObject {
        val info = JsonObject()
        info.addProperty("roleId", roleId)
        if (roleId == 0) {
            info.addProperty("role", "旁白")
            return info
        }
        val stored = script.getAsJsonArray("roles")[roleId - 1].asJsonObject
        info.addProperty("role", stored.str("name"))
        info.addProperty("avatar", req.url(stored.str("avatar")))
        info.addProperty("figure", req.url(stored.str("avatar")))
        info.addProperty("voiceId", roleId)
        return info
    }

    private fun progress(result: String, toast: String): JsonObject {
        val progress = JsonObject()
        progress.addProperty("result", result)
        progress.addProperty("toast", toast)
        return progress
    }

    private fun textContent(text: String?): JsonObject {
        val value = JsonObject()
        value.addProperty("value", text)
        val item = JsonObject()
        item.addProperty("type", "text")
        item.add("text", value)
        return item
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
}
