// Stand-in for the app's HTTP backend (which can't be had): the main tabs' routes, the home feed
// (HomeFeedRequest), the privacy consent and the content preference (PreferenceRequest).
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object TabsRoutes : RouteSet {

    override fun register(routes: Routes) {
        routes.post("/capi/v1/client/homefeed") { req -> homeFeed(req) }
        routes.post("/capi/v1/client/signprivacy") { req -> signPrivacy(req) }
        routes.post("/capi/v1/client/preferencelist") { preferenceList() }
        routes.post("/capi/v1/client/setpreferenceinfo") { req -> setPreference(req) }
        routes.post("/capi/v1/client/setrecommendswitch") { req -> setRecommendSwitch(req) }
        routes.post("/capi/v1/client/userinfo") { switchStatus() }
        routes.post("/capi/v1/client/syncpreferenceinfo") { syncPreference() }
    }

    /**
     * The published scripts, the one asked for (agentId) first, then those matching the picked
     * tags (while personal recommendation is on), then those the show info (the client's last
     * shown items with their times) doesn't name, then the ones shown longest ago. Each request
     * is kept in "feedRequests".
     */
    private fun homeFeed(req: BackendRequest): Any {
        val shown = LinkedHashMap<String, Long>()
        val showInfo = req.str("showInfo")
        if (!showInfo.isNullOrEmpty()) {
            val array = try {
                JsonParser.parseString(showInfo).asJsonArray
            } catch (e: Exception) {
                throw ApiError(4001, "showInfo格式错误")
            }
            for (item in array) {
                val obj = item.asJsonObject
                val id = obj.get("agentId")?.asString ?: continue
                shown[id] = obj.get("showTime")?.asString?.toLongOrNull() ?: 0L
            }
        }
        val agentId = req.str("agentId")
        val now = System.currentTimeMillis() / 1000
        return State.write {
            val record = JsonObject()
            record.addProperty("agentId", agentId)
            record.addProperty("base", req.str("base"))
            record.addProperty("teenageMode", req.int("teenageMode"))
            record.addProperty("showInfo", showInfo)
            State.list("feedRequests").add(record)
            val pref = State.obj("contentPreference")
            val picked = if (pref.get("recommendSwitch")?.asInt == 0) emptySet()
            else pref.getAsJsonArray("tags")?.map { it.asInt }?.toSet() ?: emptySet()
            val scripts = State.filter("scripts") { it.get("status")?.asInt == 1 }
            val ordered = scripts.sortedWith(
                compareBy<JsonObject>(
                    { if (it.get("agentId").asString == agentId) 0 else 1 },
                    { s -> -(s.getAsJsonArray("tags")?.count { it.asInt in picked } ?: 0) },
                    { shown[it.get("agentId").asString] ?: -1L },
                    { -(it.get("likeCount")?.asInt ?: 0) }
                )
            )
            val answer = JsonObject()
            answer.addProperty("base", "s" + State.list("feedRequests").size())
            val list = JsonArray()
            for (script in ordered) {
                list.add(feedItem(req, script, now, picked))
            }
            answer.add("feedList", list)
            answer
        }
    }

    private fun feedItem(req: BackendRequest, script: JsonObject, now: Long, picked: Set<Int>): JsonObject {
        val tags = script.getAsJsonArray("tags")?.map { it.asInt } ?: emptyList()
        val story = JsonObject()
        story.addProperty("name", script.get("name")?.asString)
        val chapters = script.getAsJsonArray("chapters")?.size() ?: 0
        story.addProperty("_type", if (chapters > 1) 1 else 2)
        story.addProperty("abstract", script.get("desc")?.asString)
        story.addProperty("desc", script.get("desc")?.asString)
        story.addProperty("cover", req.url(script.get("cover")?.asString))
        story.addProperty("publishStatus", 1)
        story.addProperty("class", tags.firstOrNull()?.let { tagName(it) } ?: "")
        val item = JsonObject()
        item.addProperty("agent_id", script.get("agentId").asString)
        item.addProperty("show_time", now.toString())
        item.add("story", story)
        val first = script.getAsJsonArray("chapters")?.firstOrNull()?.asJsonObject
        if (first != null) {
            val chapter = JsonObject()
            chapter.addProperty("idx", 1)
            chapter.addProperty("title", first.get("title")?.asString)
            chapter.addProperty("goal", first.get("intro")?.asString)
            item.add("chapter", chapter)
        }
        val source = JsonArray()
        source.add(if (tags.any { it in picked }) "preference" else "recommend")
        item.add("source", source)
        return item
    }

    private fun tagName(tagId: Int): String? =
        State.find("preferenceTags", "tagId", tagId)?.get("name")?.asString

    private fun signPrivacy(req: BackendRequest): Any? {
        val record = JsonObject()
        record.addProperty("time", System.currentTimeMillis() / 1000)
        record.addProperty("client", req.header("X-Client"))
        State.write { State.list("privacySigns").add(record) }
        return null
    }

    /**
     * The sex and tag choices, the stored ones selected.
     */
    private fun preferenceList(): Any = State.write {
        val pref = State.obj("contentPreference")
        val sex = pref.get("sex")?.asInt ?: 0
        val tags = pref.getAsJsonArray("tags")?.map { it.asInt }?.toSet() ?: emptySet()
        val sexInfo = JsonArray()
        for (option in State.list("preferenceSex")) {
            val o = option.asJsonObject
            sexInfo.add(choice(o.get("id").asInt, o.get("name").asString, o.get("id").asInt == sex))
        }
        val tagInfo = JsonArray()
        for (tag in State.list("preferenceTags")) {
            val t = tag.asJsonObject
            tagInfo.add(choice(t.get("tagId").asInt, t.get("name").asString, t.get("tagId").asInt in tags))
        }
        val answer = JsonObject()
        answer.add("sex_info", sexInfo)
        answer.add("tag_info", tagInfo)
        answer
    }

    private fun choice(id: Int, name: String, selected: Boolean): JsonObject {
        val o = JsonObject()
        o.addProperty("id", id)
        o.addProperty("name", name)
        o.addProperty("select", if (selected) 1 else 0)
        return o
    }

    /**
     * Stores the picked sex and tags; unknown ids are refused.
     */
    private fun setPreference(req: BackendRequest): Any? {
        val sex = req.int("sex")
        val tags = req.list("tags").map { it.toString().toDouble().toInt() }
        State.write {
            if (State.find("preferenceSex", "id", sex) == null) {
                throw ApiError(4002, "请选择性别")
            }
            if (tags.any { State.find("preferenceTags", "tagId", it) == null }) {
                throw ApiError(4003, "标签不存在")
            }
            val pref = State.obj("contentPreference")
            pref.addProperty("sex", sex)
            pref.add("tags", Json.tree(tags))
        }
        return null
    }

    private fun setRecommendSwitch(req: BackendRequest): Any {
        val status = req.int("switch_status", -1)
        if (status != 0 && status != 1) {
            throw ApiError(4004, "switch_status无效")
        }
        State.write { State.obj("contentPreference").addProperty("recommendSwitch", status) }
        val answer = JsonObject()
        answer.addProperty("switch_status", status)
        return answer
    }

    private fun switchStatus(): Any = State.write {
        val pref = State.obj("contentPreference")
        val answer = JsonObject()
        for (key in listOf("recommend_switch", "active_push", "like_push", "focus_push", "chat_push", "audit_push", "activity_push")) {
            val name = key.split('_').mapIndexed { i, s -> if (i == 0) s else s.replaceFirstChar { it.uppercase() } }.joinToString("")
            answer.addProperty(key, pref.get(name)?.asInt ?: 1)
        }
        answer
    }

    /**
     * Marks the stored preference as synced to the account.
     */
    private fun syncPreference(): Any? {
        State.write { State.obj("contentPreference").addProperty("synced", true) }
        return null
    }
}
