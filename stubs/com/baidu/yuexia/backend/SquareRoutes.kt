// Stand-in for the app's HTTP backend (which can't be had): the square's routes (SquareRequest):
// the category tabs, the suggested search word, a category's scripts, the featured (精选) tab
// built from the seed's squareTopics, and the search. Only published scripts are shown.
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object SquareRoutes : RouteSet {

    const val FEATURED = "精选"

    override fun register(routes: Routes) {
        routes.post("/capi/v1/square/tablist") { tabs() }
        routes.post("/capi/v1/square/presetword") { presetWord() }
        routes.post("/capi/v1/square/list") { req -> tabScripts(req) }
        routes.post("/capi/v1/square/hot") { req -> featured(req) }
        routes.post("/capi/v1/square/search") { req -> search(req) }
    }

    private fun int(obj: JsonObject, name: String): Int = obj.get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun text(obj: JsonObject?, name: String): String = obj?.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun tags(script: JsonObject): List<Int> = script.getAsJsonArray("tags")?.map { it.asInt } ?: emptyList()

    /** Published scripts, most chatted first. */
    private fun published(): List<JsonObject> =
        State.filter("scripts") { int(it, "status") == 1 }.sortedByDescending { int(it, "chatCount") }

    /** The featured tab, then each interest tag that has published scripts. */
    private fun tabs(): Any = State.write {
        val used = published().flatMap { tags(it) }.toSet()
        val list = JsonArray()
        list.add(FEATURED)
        State.list("preferenceTags").map { it.asJsonObject }.filter { it.get("tagId").asInt in used }
            .forEach { list.add(text(it, "name")) }
        JsonObject().apply { add("tab_list", list) }
    }

    /** The most chatted script's name. */
    private fun presetWord(): Any = State.write {
        JsonObject().apply { addProperty("preset_word", published().firstOrNull()?.let { text(it, "name") }) }
    }

    private fun item(req: BackendRequest, script: JsonObject): JsonObject {
        val item = JsonObject()
        item.addProperty("agent_id", text(script, "agentId"))
        item.addProperty("name", text(script, "name"))
        item.addProperty("desc", text(script, "desc"))
        item.addProperty("cover", req.url(text(script, "cover")))
        item.addProperty("use_num", int(script, "chatCount"))
        return item
    }

    /** Ten a page from the cursor base (an offset). */
    private fun page(req: BackendRequest, scripts: List<JsonObject>): JsonObject {
        val start = req.str("base")?.toIntOrNull() ?: 0
        val page = scripts.drop(start).take(10)
        val list = JsonArray()
        page.forEach { list.add(item(req, it)) }
        val answer = JsonObject()
        answer.add("list", list)
        answer.addProperty("base", (start + page.size).toString())
        answer.addProperty("has_more", if (start + page.size < scripts.size) 1 else 0)
        return answer
    }

    private fun tagId(name: String?): Int? =
        State.list("preferenceTags").map { it.asJsonObject }.firstOrNull { text(it, "name") == name }?.get("tagId")?.asInt

    /** A category's scripts; the featured tab as a list (SquareActivity) holds every one. */
    private fun tabScripts(req: BackendRequest): Any = State.write {
        if (req.str("tab") == FEATURED) {
            return@write page(req, published())
        }
        val tag = tagId(req.str("tab")) ?: throw ApiError(4041, "分类不存在")
        page(req, published().filter { tag in tags(it) })
    }

    /**
     * One section per topic of the seed: the published scripts with one of its tags (all of them
     * when it names none), its heat the sum of their chats. A topic with no script is left out.
     */
    private fun featured(req: BackendRequest): Any = State.write {
        val sections = JsonArray()
        for (element in State.list("squareTopics")) {
            val topic = element.asJsonObject
            val topicTags = topic.getAsJsonArray("tags")?.map { it.asInt } ?: emptyList()
            val scripts = published().filter { s -> topicTags.isEmpty() || tags(s).any { it in topicTags } }
            if (scripts.isEmpty()) {
                continue
            }
            val names = topicTags.mapNotNull { id ->
                State.find("preferenceTags", "tagId", id)?.let { text(it, "name") }
            }
            val section = JsonObject()
            section.addProperty("topic_id", text(topic, "topicId"))
            section.addProperty("name", text(topic, "name"))
            section.addProperty("abstract", text(topic, "abstract"))
            section.addProperty("label", names.joinToString(","))
            section.addProperty("usenum", scripts.sumOf { int(it, "chatCount") }.toString())
            section.addProperty("style", int(topic, "style"))
            val list = JsonArray()
            scripts.forEach { list.add(item(req, it)) }
            section.add("agent_list", list)
            sections.add(section)
        }
        JsonObject().apply { add("sections", sections) }
    }

    /**
     * Published scripts whose name, text, role or tag holds the keyword. sort 1: name matches
     * first, then the most chatted; sort 2: the newest work first.
     */
    private fun search(req: BackendRequest): Any = State.write {
        val keyword = req.str("keyword")?.trim()
        if (keyword.isNullOrEmpty()) {
            throw ApiError(4001, "请输入搜索内容")
        }
        val found = published().filter { s ->
            val roles = s.getAsJsonArray("roles")?.map { it.asJsonObject }?.flatMap { listOf(text(it, "name"), text(it, "desc")) } ?: emptyList()
            val tagNames = tags(s).mapNotNull { id -> State.find("preferenceTags", "tagId", id)?.let { text(it, "name") } }
            (listOf(text(s, "name"), text(s, "desc")) + roles + tagNames).any { it.contains(keyword) }
        }
        val sorted = if (req.int("sort", 1) == 2) {
            found.sortedByDescending { s -> State.find("works", "agentId", text(s, "agentId"))?.get("time")?.asLong ?: 0L }
        } else {
            found.sortedByDescending { if (text(it, "name").contains(keyword)) 1 else 0 }
        }
        page(req, sorted)
    }
}
