// Stand-in for the app's HTTP backend (which can't be had): the mine and message tabs' routes of
// MineNumRequest, LikeNotifyApi, NotificationRequest and InteractiveListApi: chat history, likes,
// the interactive and system notifications, and the works actions (preview check, delete, pin).
// The profile header (myhome) and the works list (creationlist) are UserRoutes'. The signed-in
// user is UserRoutes.me().
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MineRoutes : RouteSet {

    /** Works a user may pin. */
    const val TOP_LIMIT = 3

    override fun register(routes: Routes) {
        routes.post("/capi/v2/client/historylist") { req -> history(req) }
        routes.post("/capi/v1/client/removehistory") { req -> removeHistory(req) }
        routes.post("/capi/v1/client/msgread") { req -> msgRead(req) }
        routes.post("/capi/v1/client/likelist") { req -> likes(req) }
        routes.post("/capi/v1/client/like") { req -> like(req) }
        routes.post("/capi/v1/client/noticehome") { noticeHome() }
        routes.post("/capi/v1/client/systemnotice") { req -> notices(req, true) }
        routes.post("/capi/v1/client/interactivelist") { req -> notices(req, false) }
        routes.post("/capi/v1/ugc/previewcheck") { req -> previewCheck(req) }
        routes.post("/capi/v1/ugc/delete") { req -> delete(req) }
        routes.post("/capi/v1/client/top") { req -> top(req) }
    }

    private fun int(obj: JsonObject, name: String): Int = obj.get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun text(obj: JsonObject?, name: String): String? = obj?.get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun script(agentId: String): JsonObject? = State.find("scripts", "agentId", agentId)

    /** The items of a list from the cursor base (an offset), [size] a page, with the next cursor. */
    private fun page(req: BackendRequest, items: List<JsonObject>, size: Int, row: (JsonObject) -> JsonObject): JsonObject {
        val start = req.str("base")?.toIntOrNull() ?: 0
        val page = items.drop(start).take(size)
        val list = JsonArray()
        page.forEach { list.add(row(it)) }
        val answer = JsonObject()
        answer.add("list", list)
        answer.addProperty("base", (start + page.size).toString())
        return answer
    }

    /** A row of the history or like list: the script's name and cover with a text and a time. */
    private fun scriptRow(req: BackendRequest, agentId: String, msg: String?, time: Long): JsonObject {
        val s = script(agentId)
        val row = JsonObject()
        row.addProperty("agent_id", agentId.toLong())
        row.addProperty("story_name", text(s, "name"))
        row.addProperty("story_img", req.url(text(s, "cover")))
        row.addProperty("latest_msg", msg)
        row.addProperty("latest_time", time)
        return row
    }

    /** The scripts the signed-in user chatted in, latest first, with their unread replies. */
    private fun history(req: BackendRequest): Any = State.write {
        val me = UserRoutes.me()
        val rows = State.filter("history") { it.get("yid").asLong == me }.sortedByDescending { it.get("time").asLong }
        page(req, rows, 20) {
            scriptRow(req, it.get("agentId").asString, text(it, "lastMsg"), it.get("time").asLong).apply {
                addProperty("unread_msg_count", int(it, "unread"))
            }
        }
    }

    private fun historyOf(req: BackendRequest): List<JsonObject> {
        val me = UserRoutes.me()
        val agentId = req.str("agent_id")?.toDoubleOrNull()?.toLong()?.toString()
        return State.filter("history") { it.get("yid").asLong == me && it.get("agentId").asString == agentId }
    }

    private fun removeHistory(req: BackendRequest): Any? = State.write {
        val rows = historyOf(req)
        if (rows.isEmpty()) {
            throw ApiError(4040, "聊天记录不存在")
        }
        State.list("history").removeAll { e -> rows.any { it === e } }
        null
    }

    private fun msgRead(req: BackendRequest): Any? = State.write {
        historyOf(req).forEach { it.addProperty("unread", 0) }
        null
    }

    /** The scripts the signed-in user liked, latest like first; rn is the page size. */
    private fun likes(req: BackendRequest): Any = State.write {
        val me = UserRoutes.me()
        val rows = State.filter("likes") { it.get("yid").asLong == me && script(it.get("agentId").asString) != null }
            .sortedByDescending { it.get("time").asLong }
        page(req, rows, req.int("rn", 20).coerceAtLeast(1)) {
            val agentId = it.get("agentId").asString
            scriptRow(req, agentId, text(script(agentId), "desc"), it.get("time").asLong)
        }
    }

    /** type 2 takes the like back, any other likes; the script's like count follows. */
    private fun like(req: BackendRequest): Any? = State.write {
        val me = UserRoutes.me()
        val agentId = req.str("agent_id")?.toDoubleOrNull()?.toLong()?.toString()
        val s = agentId?.let { script(it) } ?: throw ApiError(4040, "剧本不存在")
        val liked = State.filter("likes") { it.get("yid").asLong == me && it.get("agentId").asString == agentId }
        val on = req.int("type") != 2
        if (on && liked.isEmpty()) {
            val record = JsonObject()
            record.addProperty("yid", me)
            record.addProperty("agentId", agentId)
            record.addProperty("time", req.long("timestamp").takeIf { it > 0 } ?: (System.currentTimeMillis() / 1000))
            State.list("likes").add(record)
            s.addProperty("likeCount", int(s, "likeCount") + 1)
        } else if (!on && liked.isNotEmpty()) {
            State.list("likes").removeAll { e -> liked.any { it === e } }
            s.addProperty("likeCount", maxOf(0, int(s, "likeCount") - 1))
        }
        null
    }

    /** The signed-in user's messages: the system ones, or those of other users (likes, follows). */
    private fun messages(system: Boolean): List<JsonObject> {
        val me = UserRoutes.me()
        return State.filter("messages") { it.get("toYid").asLong == me && (text(it, "type") == "system") == system }
            .sortedByDescending { it.get("time").asLong }
    }

    private fun fromName(msg: JsonObject): String? =
        msg.get("fromYid")?.let { State.find("users", "yid", it.asLong) }?.let { text(it, "name") }

    /** The latest interactive and system message with the unread counts; a kind with none is left out. */
    private fun noticeHome(): Any = State.write {
        val answer = JsonObject()
        for (system in listOf(false, true)) {
            val list = messages(system)
            val latest = list.firstOrNull() ?: continue
            val brief = JsonObject()
            brief.addProperty("latest_title", if (system) text(latest, "title") else fromName(latest) + " " + text(latest, "content"))
            brief.addProperty("latest_time", latest.get("time").asLong)
            brief.addProperty("msg_count", list.count { int(it, "read") == 0 })
            answer.add(if (system) "system" else "interactive", brief)
        }
        answer
    }

    /** A page of the system or interactive messages, 20 a page; the page sent is marked read. */
    private fun notices(req: BackendRequest, system: Boolean): Any = State.write {
        val shown = ArrayList<JsonObject>()
        val answer = page(req, messages(system), 20) { msg ->
            shown.add(msg)
            val row = JsonObject()
            if (system) {
                row.addProperty("title", text(msg, "title"))
                row.addProperty("read", int(msg, "read"))
            } else {
                val from = msg.get("fromYid")?.let { State.find("users", "yid", it.asLong) }
                row.addProperty("name", text(from, "name"))
                row.addProperty("avatar", req.url(text(from, "avatar")))
            }
            row.addProperty("content", text(msg, "content"))
            row.addProperty("time", msg.get("time").asLong)
            row
        }
        shown.forEach { it.addProperty("read", 1) }
        answer
    }

    /** The signed-in user's work of agent_id, or 4040. */
    private fun work(req: BackendRequest): JsonObject {
        val me = UserRoutes.me()
        val agentId = req.str("agent_id")?.toDoubleOrNull()?.toLong()?.toString()
        return State.filter("works") { it.get("yid").asLong == me && it.get("agentId").asString == agentId }.firstOrNull()
            ?: throw ApiError(4040, "作品不存在")
    }

    /**
     * Whether the work can be previewed: a published one can (no data); a draft or a work in
     * review answers with the reason to show.
     */
    private fun previewCheck(req: BackendRequest): Any? = State.write {
        val work = work(req)
        val answer = JsonObject()
        when (int(work, "status")) {
            1 -> return@write null
            6 -> {
                answer.addProperty("status", 2)
                answer.addProperty("title", "作品审核中")
                answer.addProperty("content", "审核通过后即可预览，也可以继续编辑")
            }
            else -> {
                answer.addProperty("status", 1)
                answer.addProperty("title", "作品未发布")
                // a draft never published has no script: its name is the draft's
                val name = text(script(work.get("agentId").asString), "name")
                    ?: text(State.find("ugcDrafts", "agent_id", work.get("agentId").asLong), "name")
                answer.addProperty("content", "《" + name + "》还在草稿中，发布后才能预览")
            }
        }
        answer
    }

    /**
     * type 2 drops only the draft of a published work; any other type deletes the work, and its
     * script leaves the feed and the square.
     */
    private fun delete(req: BackendRequest): Any = State.write {
        val work = work(req)
        if (req.int("type") == 2) {
            work.addProperty("latestDraft", 0)
        } else {
            State.list("works").removeAll { it === work }
            script(work.get("agentId").asString)?.addProperty("status", -1)
        }
        JsonObject()
    }

    /** operator 1 pins a published work (at most TOP_LIMIT), 0 unpins it. */
    private fun top(req: BackendRequest): Any? = State.write {
        val work = work(req)
        val on = req.int("operator") == 1
        if (on) {
            if (int(work, "status") != 1) {
                throw ApiError(4005, "仅已发布的作品可以置顶")
            }
            val me = UserRoutes.me()
            if (State.filter("works") { it !== work && it.get("yid").asLong == me && int(it, "top") == 1 }.size >= TOP_LIMIT) {
                throw ApiError(4006, "最多可以置顶" + TOP_LIMIT + "个作品")
            }
        }
        work.addProperty("top", if (on) 1 else 0)
        null
    }
}
