// Stand-in for the app's HTTP backend (which can't be had): the user centre's routes, the profile
// header (myhome) and works list (creationlist) of a user, follow and unfollow, the follow and fans
// lists, and the profile edit (uinfo, uinfosave). The signed-in user is the request's passport
// session's (the BDUSS cookie); a request without one is the first of the seed's users'.
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64

/**
 * Each registered handler runs its whole body inside State.write and reads and changes the shared
 * JSON lists there: users, follows, works, scripts, ugcDrafts, uploads, preferenceTags and
 * sensitiveWords. The server must call enter for a request before its handler runs, because me()
 * reads the account that enter stores in a thread-local. When the cookie is missing or cannot be
 * decoded, that account is null, and me() falls back to the yid of the first entry in users.
 * Follow and fans counts, both lists and the relation codes all come from the same follows
 * records. The remaining-change limits come from arrays of second timestamps stored on the user,
 * and save appends to those arrays.
 */
object UserRoutes : RouteSet {

    /** Avatar and name changes allowed in each period of days. */
    const val CHANGE_LIMIT = 3
    const val CHANGE_PERIOD_DAYS = 30

    private val SEXES = listOf(1 to "男", 2 to "女")

    override fun register(routes: Routes) {
        // the mine tab asks these two as well: registered for any method, a POST route of the
        // tabs area goes before them
        routes.any("/capi/v1/client/myhome") { req -> myHome(req) }
        routes.any("/capi/v1/ugc/creationlist") { req -> works(req) }
        routes.post("/capi/v1/user/follow") { req -> follow(req) }
        routes.post("/capi/v1/user/followlist") { req -> followList(req) }
        routes.post("/capi/v1/user/uinfo") { req -> userInfo(req) }
        routes.post("/capi/v1/user/uinfosave") { req -> save(req) }
    }

    /** The account of the request this thread answers, set by the server for each request. */
    private val account = ThreadLocal<Long?>()

    fun me(): Long = account.get() ?: State.write { State.list("users")[0].asJsonObject.get("yid").asLong }

    /**
     * Takes the account of [req] (null: the request is done) from its passport session, the BDUSS
     * cookie the sign-in gives: base64 of the uid, the name shown and a random part. An account
     * seen for the first time gets a new, empty profile.
     */
    fun enter(req: BackendRequest?) {
        val session = req?.cookie("BDUSS")?.let { runCatching { String(Base64.getUrlDecoder().decode(it), Charsets.UTF_8) }.getOrNull() }
        val parts = session?.split('|') ?: emptyList()
        val yid = parts.firstOrNull()?.toLongOrNull()
        if (yid != null) {
            State.write {
                if (State.find("users", "yid", yid) == null) {
                    val user = JsonObject()
                    user.addProperty("yid", yid)
                    user.addProperty("name", parts.getOrNull(1))
                    user.addProperty("avatar", "")
                    State.list("users").add(user)
                }
            }
        }
        account.set(yid)
    }

    private fun user(yid: Long): JsonObject =
        State.find("users", "yid", yid) ?: throw ApiError(4040, "用户不存在")

    /** The yid of the request, or the signed-in user's when it is missing or 0. */
    private fun target(req: BackendRequest): Long = req.long("yid").takeIf { it != 0L } ?: me()

    private fun follows(from: Long, to: Long): Boolean =
        State.filter("follows") { it.get("yid").asLong == from && it.get("followYid").asLong == to }.isNotEmpty()

    /** 0 not following, 1 following, 2 following each other, 3 followed by the other only. */
    private fun relation(from: Long, to: Long): Int {
        val out = follows(from, to)
        val back = follows(to, from)
        return when {
            out && back -> 2
            out -> 1
            back -> 3
            else -> 0
        }
    }

    private fun int(obj: JsonObject, name: String): Int = obj.get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun text(obj: JsonObject, name: String): String? = obj.get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun myHome(req: BackendRequest): Any = State.write {
        val yid = target(req)
        val user = user(yid)
        val scripts = State.filter("scripts") { it.get("authorYid").asLong == yid && int(it, "status") == 1 }
        val avatar = req.url(text(user, "avatar"))
        val limits = limits(user, "avatarChanges")
        val answer = JsonObject()
        answer.addProperty("yid", yid)
        answer.addProperty("name", text(user, "name"))
        answer.addProperty("avatar", avatar)
        answer.addProperty("small_avatar", avatar)
        // the counts are those of the follow records, the ones the follow and fans lists show
        answer.addProperty("follow_num", State.filter("follows") { it.get("yid").asLong == yid }.size)
        answer.addProperty("fan_num", State.filter("follows") { it.get("followYid").asLong == yid }.size)
        answer.addProperty("use_num", scripts.sumOf { int(it, "chatCount") })
        answer.addProperty("like_num", scripts.sumOf { int(it, "likeCount") })
        answer.addProperty("hidde_use_num", int(user, "hideUseNum"))
        answer.addProperty("deleted", int(user, "deleted"))
        answer.addProperty("audit_status", int(user, "auditStatus"))
        answer.addProperty("is_author", if (yid == me()) 1 else 0)
        answer.addProperty("follow_status", if (yid == me()) 0 else relation(me(), yid))
        answer.addProperty("avatar_changes_left", limits.first)
        answer.addProperty("avatar_next_time", limits.second)
        answer.addProperty("avatar_limit", CHANGE_LIMIT)
        answer.addProperty("avatar_period", CHANGE_PERIOD_DAYS)
        answer.addProperty("ban_toast", text(user, "banToast"))
        answer
    }

    /**
     * A user's works, newest first, pinned ones on top. type 0 (mine tab) and 1 (own profile) list
     * every work of the signed-in user with the draft count; type 2 another user's published
     * works; type 3 the drafts. Ten a page, base is the cursor.
     */
    private fun works(req: BackendRequest): Any = State.write {
        val type = req.int("type")
        val yid = if (type == 2) target(req) else me()
        val all = State.filter("works") { it.get("yid").asLong == yid }
        val drafts = all.count { int(it, "latestDraft") == 1 || int(it, "status") == 0 }
        val shown = all.filter {
            val draft = int(it, "latestDraft") == 1 || int(it, "status") == 0
            when (type) {
                2 -> !draft
                3 -> draft
                else -> true
            }
        }.sortedWith(compareByDescending<JsonObject> { int(it, "top") }.thenByDescending { it.get("time").asLong })
        val start = req.str("base")?.toIntOrNull() ?: 0
        val page = shown.drop(start).take(10)
        val list = JsonArray()
        for (work in page) {
            val script = State.find("scripts", "agentId", work.get("agentId").asString)
            // a draft never published has no script: its row shows what the draft was saved with
            val draft = State.find("ugcDrafts", "agent_id", work.get("agentId").asLong)
            val item = JsonObject()
            item.addProperty("agent_id", work.get("agentId").asLong)
            item.addProperty("name", script?.let { text(it, "name") } ?: draft?.let { text(it, "name") })
            item.addProperty("desc", script?.let { text(it, "desc") } ?: draft?.let { text(it, "intro") })
            item.addProperty("cover", req.url(script?.let { text(it, "cover") } ?: draft?.let { text(it, "avatar") }))
            // the app's work states: 4 published, 5 to improve, 6 in review, 7 refused
            item.addProperty("status", if (int(work, "status") == 1) 4 else int(work, "status"))
            item.addProperty("is_top", int(work, "top"))
            item.addProperty("like_num", script?.let { int(it, "likeCount") } ?: 0)
            item.addProperty("use_num", script?.let { int(it, "chatCount") } ?: 0)
            item.addProperty("type", int(work, "type"))
            item.addProperty("update_time", work.get("time").asLong)
            item.addProperty("has_publish", if (int(work, "status") == 1) 1 else 0)
            item.addProperty("is_author", if (yid == me()) 1 else 0)
            list.add(item)
        }
        val answer = JsonObject()
        answer.add("list", list)
        answer.addProperty("base", (start + page.size).toString())
        answer.addProperty("has_more", if (start + page.size < shown.size) 1 else 0)
        answer.addProperty("draft_num", if (type == 2) 0 else drafts)
        answer
    }

    /** type 1 follows yid, 0 unfollows; answers the new relation. */
    private fun follow(req: BackendRequest): Any = State.write {
        val from = me()
        val to = req.long("yid")
        val other = user(to)
        if (to == from) {
            throw ApiError(4001, "不能关注自己")
        }
        val on = req.int("type", 1) == 1
        if (on && int(other, "deleted") == 1) {
            throw ApiError(4003, "无法关注已注销用户")
        }
        val was = follows(from, to)
        if (on && !was) {
            val record = JsonObject()
            record.addProperty("yid", from)
            record.addProperty("followYid", to)
            record.addProperty("time", System.currentTimeMillis() / 1000)
            State.list("follows").add(record)
        } else if (!on && was) {
            State.list("follows").removeAll { it.asJsonObject.get("yid").asLong == from && it.asJsonObject.get("followYid").asLong == to }
        }
        val answer = JsonObject()
        answer.addProperty("relationState", relation(from, to))
        answer
    }

    /**
     * The signed-in user's follows (type 0) or fans (type 1), latest first (order 1) or earliest
     * first, twenty a page (pn from 1), each with the signed-in user's relation to them.
     */
    private fun followList(req: BackendRequest): Any = State.write {
        val me = me()
        val fans = req.int("type") == 1
        val records = State.filter("follows") { it.get(if (fans) "followYid" else "yid").asLong == me }
            .sortedBy { it.get("time").asLong }
        val shown = if (req.int("order", 1) == 1) records.reversed() else records
        val pn = maxOf(1, req.int("pn", 1))
        val list = JsonArray()
        for (record in shown.drop((pn - 1) * 20).take(20)) {
            val yid = record.get(if (fans) "yid" else "followYid").asLong
            val user = user(yid)
            val item = JsonObject()
            item.addProperty("yid", yid)
            item.addProperty("name", text(user, "name"))
            item.addProperty("avatar", req.url(text(user, "avatar")))
            item.addProperty("relationState", relation(me, yid))
            item.addProperty("deleted", int(user, "deleted"))
            list.add(item)
        }
        val answer = JsonObject()
        answer.addProperty("total", shown.size)
        answer.addProperty("hasMore", if (pn * 20 < shown.size) 1 else 0)
        answer.add("list", list)
        answer
    }

    private fun userInfo(req: BackendRequest): Any = State.write {
        val yid = req.str("yid")?.toLongOrNull()?.takeIf { it != 0L } ?: me()
        val user = user(yid)
        val tags = user.getAsJsonArray("tags")?.map { it.asInt } ?: emptyList()
        val sexInfo = JsonArray()
        for ((id, name) in SEXES) {
            sexInfo.add(choice(id, name, int(user, "sex") == id))
        }
        val tagInfo = JsonArray()
        for (tag in State.list("preferenceTags")) {
            val id = tag.asJsonObject.get("tagId").asInt
            tagInfo.add(choice(id, tag.asJsonObject.get("name").asString, id in tags))
        }
        val avatar = limits(user, "avatarChanges")
        val answer = JsonObject()
        answer.addProperty("yid", yid)
        answer.addProperty("name", text(user, "name"))
        answer.addProperty("avatar", req.url(text(user, "avatar")))
        answer.add("sexInfo", sexInfo)
        answer.add("tagInfo", tagInfo)
        answer.addProperty("banToast", text(user, "banToast"))
        answer.addProperty("auditStatus", int(user, "auditStatus"))
        answer.addProperty("avatarChangesLeft", avatar.first)
        answer.addProperty("avatarNextTime", avatar.second)
        answer.addProperty("avatarLimit", CHANGE_LIMIT)
        answer.addProperty("avatarPeriod", CHANGE_PERIOD_DAYS)
        answer.addProperty("nameChangesLeft", limits(user, "nameChanges").first)
        answer
    }

    private fun choice(id: Int, name: String, selected: Boolean): JsonObject {
        val item = JsonObject()
        item.addProperty("id", id)
        item.addProperty("name", name)
        item.addProperty("select", if (selected) 1 else 0)
        return item
    }

    /**
     * Saves the profile (type 1: the avatar only). A name holding one of the seed's
     * sensitiveWords, or an avatar that was refused at upload, is rejected at risk level 3 with
     * the flagged columns; a ban or a change under review saves nothing.
     */
    private fun save(req: BackendRequest): Any = State.write {
        val user = user(target(req))
        val answer = JsonObject()
        val ban = text(user, "banToast")
        if (!ban.isNullOrEmpty()) {
            answer.addProperty("riskLevel", 3)
            answer.addProperty("banToast", ban)
            return@write answer
        }
        if (int(user, "auditStatus") == 1) {
            answer.addProperty("auditStatus", 1)
            return@write answer
        }
        val avatarOnly = req.int("type") == 1
        val name = if (avatarOnly) null else req.str("name")?.trim()
        if (!avatarOnly && name.isNullOrEmpty()) {
            throw ApiError(4002, "用户名不能为空")
        }
        val avatar = req.str("avatar")?.takeIf { it.isNotEmpty() }
        val avatarChanged = avatar != null && avatar != req.url(text(user, "avatar"))
        val nameChanged = name != null && name != text(user, "name")
        if (avatarChanged && limits(user, "avatarChanges").first == 0) {
            throw ApiError(4004, "头像修改次数已达到上限")
        }
        if (nameChanged && limits(user, "nameChanges").first == 0) {
            throw ApiError(4004, "用户名修改次数已达到上限")
        }
        val spam = JsonArray()
        val word = State.list("sensitiveWords").map { it.asString }.firstOrNull { name != null && name.contains(it) }
        if (word != null) {
            spam.add(spam("name", "含有敏感词：$word"))
        }
        if (avatarChanged && refused(avatar!!)) {
            spam.add(spam("avatar", "图片无法识别"))
        }
        if (spam.size() > 0) {
            answer.addProperty("riskLevel", 3)
            answer.addProperty("banToast", "内容涉及敏感信息")
            answer.add("spamInfo", spam)
            return@write answer
        }
        val now = System.currentTimeMillis() / 1000
        if (avatarChanged) {
            user.addProperty("avatar", avatar!!.substringAfter(req.baseUrl))
            changes(user, "avatarChanges").add(now)
        }
        if (nameChanged) {
            user.addProperty("name", name)
            changes(user, "nameChanges").add(now)
        }
        if (!avatarOnly) {
            req.int("sex", -1).takeIf { it >= 0 }?.let { user.addProperty("sex", it) }
            if (req.has("tags")) {
                val tags = JsonArray()
                req.list("tags").forEach { tags.add(it.toString().toDouble().toInt()) }
                user.add("tags", tags)
            }
        }
        answer.addProperty("riskLevel", 0)
        answer
    }

    private fun spam(column: String, reason: String): JsonObject {
        val item = JsonObject()
        item.addProperty("column", column)
        item.addProperty("reason", reason)
        return item
    }

    /** Whether the image at that address was refused by the upload's content check. */
    private fun refused(url: String): Boolean {
        val id = url.substringAfterLast('/')
        return State.filter("uploads") { it.get("id").asString == id && int(it, "riskLevel") != 0 }.isNotEmpty()
    }

    private fun changes(user: JsonObject, name: String): JsonArray =
        user.getAsJsonArray(name) ?: JsonArray().also { user.add(name, it) }

    /**
     * Changes left in the current period and when the next one frees up (seconds): the period
     * runs from the oldest change within it.
     */
    private fun limits(user: JsonObject, name: String): Pair<Int, Long> {
        val now = System.currentTimeMillis() / 1000
        val period = CHANGE_PERIOD_DAYS * 86400L
        val recent = changes(user, name).map { it.asLong }.filter { it > now - period }.sorted()
        val next = (recent.firstOrNull() ?: now) + period
        return maxOf(0, CHANGE_LIMIT - recent.size) to next
    }
}
