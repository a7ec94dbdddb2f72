// Stand-in for the app's HTTP backend (which can't be had): the creation (UGC) area's routes. The
// AI image styles, image tasks whose pictures are drawn here from the prompt and the style (the
// real server runs an image generator), the AI help-write of a description or a field, made from
// the request's own text, background music served as short generated tones (WAV), the voices, and
// drafts and publishing into the works list.
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

object UgcRoutes : RouteSet {

    private const val BASE = "/capi/v1/ugc"
    const val BGM_AUDIO_PATH = "$BASE/bgmaudio/{id}"
    private const val APP_CONFIG_PATH = "/capi/v1/client/appconfig"

    /** A task is done at this query (the first ones report it running). */
    private const val POLLS_TO_FINISH = 2

    override fun register(routes: Routes) {
        routes.post("$BASE/imagestyle") { JsonObject().apply { add("list", State.list("ugcStyles")) } }
        routes.post("$BASE/aihelpwrite") { req -> helpWrite(req) }
        routes.post("$BASE/aiimage") { req -> createTasks(req) }
        routes.post("$BASE/aiimagetask") { req -> queryTask(req) }
        routes.post("$BASE/aigenerate") { req -> writeField(req) }
        routes.post("$BASE/create") { req -> saveDraft(req, null); null }
        routes.post("$BASE/update") { req -> idAnswer(saveDraft(req, req.long("agentId"))) }
        routes.post("$BASE/draft") { req -> loadDraft(req) }
        routes.post("$BASE/publish") { req -> publish(req) }
        routes.post("$BASE/bgmlist") { req -> bgmList(req) }
        routes.get(BGM_AUDIO_PATH) { req -> audio(req.pathParam("id") ?: "") }
        routes.post("$BASE/voicelist") { voiceList() }
        // the AI image task limit and the voice preview's default line, unless another area
        // answers the app config
        if (routes.paths().none { it.endsWith(" $APP_CONFIG_PATH") }) {
            routes.post(APP_CONFIG_PATH) { State.obj("ugcAppConfig") }
        }
    }

    // ---- AI images ----

    private fun helpWrite(req: BackendRequest): Any {
        val name = req.str("name")?.trim().orEmpty()
        val parts = listOf(req.str("character"), req.str("intro"), req.str("prologue"))
            .mapNotNull { it?.trim()?.takeIf { t -> t.isNotEmpty() }?.take(40) }
        val written = req.str("prompt")?.trim().orEmpty()
        if (name.isEmpty() && parts.isEmpty() && written.isEmpty()) {
            throw ApiError(20106, "请先填写角色信息")
        }
        val sb = StringBuilder()
        sb.append(if (name.isEmpty()) "一位角色" else name).append("的形象")
        for (p in parts) sb.append("，").append(p)
        if (written.isNotEmpty()) sb.append("，").append(written)
        sb.append("，半身像，细节清晰")
        return JsonObject().apply { addProperty("ai_image_prompt", sb.toString()) }
    }

    /**
     * Starts taskCount tasks for one description (or reference image) and style; a description
     * that holds a word of the seed's ugcBlockedWords is accepted here and fails in its tasks.
     */
    private fun createTasks(req: BackendRequest): Any {
        val prompt = req.str("aiImagePrompt")?.trim().orEmpty()
        val bosImage = req.str("bosImage")?.trim().orEmpty()
        if (prompt.isEmpty() && bosImage.isEmpty()) {
            throw ApiError(20106, "请完成形象描述填写")
        }
        val count = req.int("taskCount", 1).coerceIn(1, 10)
        val ids = JsonArray()
        State.write {
            val tasks = State.list("ugcTasks")
            repeat(count) { i ->
                val task = JsonObject()
                task.addProperty("task_id", "t" + State.nextId())
                task.addProperty("prompt", prompt)
                task.addProperty("bos_img", bosImage)
                task.addProperty("style_id", req.int("styleId"))
                task.addProperty("index", i)
                task.addProperty("polls", 0)
                tasks.add(task)
                ids.add(task.get("task_id"))
            }
        }
        return JsonObject().apply { add("ai_image", ids) }
    }

    /**
     * One query of a task: state 0 with its progress while it runs, then 2 with the drawn image
     * (bg_image, and the square avatar cut from it), or 1 when it failed.
     */
    private fun queryTask(req: BackendRequest): Any {
        val id = req.str("taskId") ?: ""
        return State.write {
            val task = State.find("ugcTasks", "task_id", id) ?: throw ApiError(20107, "任务不存在")
            val polls = task.get("polls").asInt + 1
            task.addProperty("polls", polls)
            val prompt = task.get("prompt").asString
            val answer = JsonObject()
            answer.addProperty("task_id", id)
            answer.addProperty("style_id", task.get("style_id").asInt)
            answer.addProperty("prompt", prompt)
            when {
                State.list("ugcBlockedWords").any { prompt.contains(it.asString) } -> answer.addProperty("state", 1)
                polls < POLLS_TO_FINISH -> {
                    answer.addProperty("state", 0)
                    answer.addProperty("progress", polls * 100 / POLLS_TO_FINISH)
                }
                else -> {
                    if (!task.has("bg_image")) {
                        val style = State.find("ugcStyles", "id", task.get("style_id").asInt)
                        val colour = style?.get("bg_color")?.asString ?: "#6354F0"
                        val seed = (prompt + task.get("bos_img").asString).hashCode() * 31 + task.get("index").asInt
                        task.addProperty("bg_image", store("bg.png", draw(prompt, colour, seed, 360, 640)))
                        task.addProperty("avatar", store("avatar.png", draw(prompt, colour, seed, 256, 256)))
                    }
                    answer.addProperty("state", 2)
                    answer.addProperty("progress", 100)
                    answer.addProperty("bg_image", req.url(task.get("bg_image").asString))
                    answer.addProperty("avatar", req.url(task.get("avatar").asString))
                }
            }
            answer
        }
    }

    private fun store(name: String, png: ByteArray): String =
        NetRoutes.FILE_PATH.replace("{id}", State.putFile(name, "image/png", png).id)

    /**
     * A picture made from the text: a gradient from the style's colour to one taken from the
     * description, with a disc and bands placed by the description's characters.
     */
    private fun draw(prompt: String, styleColour: String, seed: Int, w: Int, h: Int): ByteArray {
        val base = try {
            Color.decode(styleColour)
        } catch (e: NumberFormatException) {
            Color(0x6354F0)
        }
        val own = Color(seed and 0xffffff)
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.paint = GradientPaint(0f, 0f, base, w.toFloat(), h.toFloat(), own)
        g.fillRect(0, 0, w, h)
        prompt.forEachIndexed { i, c ->
            val code = c.code * 131 + i * 17 + seed
            g.color = Color((code and 0xffffff) or 0x202020)
            g.fillRect(0, Math.floorMod(code, h), w, 2 + Math.floorMod(code, 6))
        }
        g.color = Color(0xF0, 0xE6, 0xD2)
        val r = minOf(w, h) / 3
        g.fillOval(w / 2 - r / 2, h / 3 - r / 2, r, r)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    // ---- the creation page ----

    /**
     * AI help-write of one field of the creation page from the character's name (extra) and what
     * the field holds so far (prompt).
     */
    private fun writeField(req: BackendRequest): Any {
        val type = req.str("type") ?: ""
        val name = req.str("extra")?.trim().orEmpty()
        if (name.isEmpty()) {
            throw ApiError(20106, "请先填写角色名称")
        }
        val written = req.str("prompt")?.trim().orEmpty()
        val content = when (type) {
            "character" -> "$name，${written.ifEmpty { "外冷内热" }}，说话简短，习惯先观察再开口，对在意的人格外温柔。"
            "intro" -> "${name}的故事：${written.ifEmpty { "一段在雨夜里开始的相遇" }}，等你来改写结局。"
            "prologue" -> "（${name}抬起头看向你）${written.ifEmpty { "你终于来了，我等了很久。" }}"
            else -> throw ApiError(20108, "不支持的类型")
        }
        return JsonObject().apply {
            addProperty("type", type)
            addProperty("content", content)
        }
    }

    private val CONTENT_FIELDS = listOf("name", "avatar", "bgImage", "character", "prologue", "intro", "bgmId", "bgmName", "bgmUrl")

    /**
     * Saves the page's fields as the user's draft (a new one without agentId) and lists it among
     * the user's works as a draft; answers the draft's id.
     */
    private fun saveDraft(req: BackendRequest, agentId: Long?): Long = State.write {
        if (req.str("name").isNullOrBlank()) {
            throw ApiError(20201, "请填写角色名称")
        }
        val id = agentId ?: State.nextId()
        val draft = State.find("ugcDrafts", "agent_id", id) ?: JsonObject().also {
            it.addProperty("agent_id", id)
            State.list("ugcDrafts").add(it)
        }
        draft.addProperty("yid", UserRoutes.me())
        for (field in CONTENT_FIELDS) {
            draft.addProperty(snake(field), req.str(field))
        }
        req.json?.get("voice")?.takeIf { it.isJsonObject }?.let { draft.add("voice", it) }
        val work = work(id, UserRoutes.me())
        work.addProperty("latestDraft", 1)
        id
    }

    /** The draft of agentId, or the content of the user's published work of that id to edit. */
    private fun loadDraft(req: BackendRequest): Any = State.write {
        val draft = State.find("ugcDrafts", "agent_id", req.long("agentId"))?.deepCopy()
            ?: published(req.long("agentId")) ?: throw ApiError(10102, "草稿不存在")
        for (field in listOf("avatar", "bg_image", "bgm_url")) {
            draft.get(field)?.takeIf { it.isJsonPrimitive }?.let { draft.addProperty(field, req.url(it.asString)) }
        }
        draft
    }

    /**
     * The signed-in user's published script of that id in a draft's fields: its first role's
     * setting and its first chapter's opening, as publish stored them; null when there is none.
     */
    private fun published(id: Long): JsonObject? {
        val script = State.find("scripts", "agentId", id.toString())
            ?.takeIf { it.get("authorYid")?.asLong == UserRoutes.me() && it.get("status")?.asInt == 1 } ?: return null
        val role = script.getAsJsonArray("roles")?.firstOrNull()?.asJsonObject ?: JsonObject()
        val chapter = script.getAsJsonArray("chapters")?.firstOrNull()?.asJsonObject ?: JsonObject()
        return JsonObject().apply {
            addProperty("agent_id", id)
            add("name", script.get("name"))
            add("avatar", script.get("cover"))
            add("bg_image", script.get("bgImage"))
            add("character", role.get("desc"))
            add("intro", script.get("desc"))
            add("prologue", chapter.get("opening"))
            add("voice", script.get("voice"))
            add("bgm_id", script.get("bgmId"))
            add("bgm_name", script.get("bgmName"))
            add("bgm_url", script.get("bgmUrl"))
        }
    }

    /**
     * Publishes the character: the required fields are checked, the draft becomes a script with
     * one role and a first chapter, and the user's work is listed as published.
     */
    private fun publish(req: BackendRequest): Any = State.write {
        for ((field, msg) in listOf("name" to "请填写角色名称", "character" to "请填写角色设定",
            "prologue" to "请填写开场白", "avatar" to "请先生成角色形象")) {
            if (req.str(field).isNullOrBlank()) {
                throw ApiError(20201, msg)
            }
        }
        val text = listOf("name", "character", "intro", "prologue").joinToString(" ") { req.str(it).orEmpty() }
        if (State.list("ugcBlockedWords").any { text.contains(it.asString) }) {
            throw ApiError(20202, "内容包含敏感信息，请修改后发布")
        }
        val id = if (req.long("agentId") > 0) req.long("agentId") else State.nextId()
        val yid = UserRoutes.me()
        State.remove("scripts", "agentId", id.toString())
        val script = JsonObject()
        script.addProperty("agentId", id.toString())
        script.addProperty("name", req.str("name"))
        script.addProperty("desc", req.str("intro") ?: "")
        script.addProperty("cover", req.str("avatar"))
        script.addProperty("bgImage", req.str("bgImage"))
        script.addProperty("authorYid", yid)
        script.addProperty("likeCount", 0)
        script.addProperty("chatCount", 0)
        script.addProperty("status", 1)
        script.addProperty("bgmUrl", req.str("bgmUrl"))
        script.addProperty("bgmId", req.str("bgmId"))
        script.addProperty("bgmName", req.str("bgmName"))
        req.json?.get("voice")?.let { script.add("voice", it) }
        val role = JsonObject()
        role.addProperty("roleId", "r$id")
        role.addProperty("name", req.str("name"))
        role.addProperty("avatar", req.str("avatar"))
        role.addProperty("desc", req.str("character"))
        script.add("roles", JsonArray().apply { add(role) })
        val chapter = JsonObject()
        chapter.addProperty("chapterId", "c$id")
        chapter.addProperty("title", req.str("name"))
        chapter.addProperty("intro", req.str("intro") ?: "")
        chapter.addProperty("opening", req.str("prologue"))
        script.add("chapters", JsonArray().apply { add(chapter) })
        State.list("scripts").add(script)
        State.remove("ugcDrafts", "agent_id", id)
        val work = work(id, yid)
        work.addProperty("type", 1)
        work.addProperty("status", 1)
        work.addProperty("latestDraft", 0)
        JsonObject().apply {
            addProperty("agent_id", id)
            addProperty("status", 1)
        }
    }

    /** The user's work of that id in the works list, added as a draft when it is not there. */
    private fun work(id: Long, yid: Long): JsonObject {
        val work = State.find("works", "agentId", id.toString()) ?: JsonObject().also {
            it.addProperty("agentId", id.toString())
            it.addProperty("yid", yid)
            it.addProperty("type", 2)
            it.addProperty("status", 0)
            it.addProperty("top", 0)
            State.list("works").add(it)
        }
        work.addProperty("time", System.currentTimeMillis() / 1000)
        return work
    }

    private fun idAnswer(id: Long) = JsonObject().apply { addProperty("agent_id", id) }

    private fun snake(name: String) = name.replace(Regex("([A-Z])")) { "_" + it.value.lowercase() }

    // ---- music and voices ----

    /**
     * The music grouped into tabs (the seed's ugcMusic with their tab and tags); key narrows the
     * list to names or tags holding it. Each piece's url is its generated audio.
     */
    private fun bgmList(req: BackendRequest): Any {
        val key = req.str("key")?.trim().orEmpty()
        val tabs = LinkedHashMap<String, JsonArray>()
        for (m in State.list("ugcMusic")) {
            val music = m.asJsonObject
            val tags = music.getAsJsonArray("tags") ?: JsonArray()
            if (key.isNotEmpty() && !music.get("name").asString.contains(key) && tags.none { it.asString.contains(key) }) {
                continue
            }
            val item = JsonObject()
            item.addProperty("bgm_id", music.get("bgm_id").asString)
            item.addProperty("name", music.get("name").asString)
            item.addProperty("url", req.url(BGM_AUDIO_PATH.replace("{id}", music.get("bgm_id").asString)))
            item.add("list", tags)
            tabs.getOrPut(music.get("tab").asString) { JsonArray() }.add(item)
        }
        return JsonObject().apply { add("list", groups(tabs, "tab_name", "list")) }
    }

    /**
     * A short tone (16-bit mono WAV) at the piece's pitch, fading in and out.
     */
    private fun audio(id: String): Any {
        val music = State.find("ugcMusic", "bgm_id", id) ?: return RawResponse(404, "no such music: $id")
        val rate = 8000
        val seconds = music.get("seconds")?.asDouble ?: 2.0
        val hz = music.get("hz")?.asDouble ?: 440.0
        val samples = (rate * seconds).toInt()
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) {
            val fade = minOf(1.0, i / 800.0, (samples - i) / 800.0)
            data.putShort((sin(2 * PI * hz * i / rate) * 8000 * fade).toInt().toShort())
        }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(samples * 2)
        return FileResponse("$id.wav", "audio/wav", header.array() + data.array())
    }

    /** The voices grouped into tabs by the seed's ugcVoices' tab. */
    private fun voiceList(): Any {
        val tabs = LinkedHashMap<String, JsonArray>()
        for (v in State.list("ugcVoices")) {
            val voice = v.asJsonObject.deepCopy()
            val tab = voice.remove("tab").asString
            tabs.getOrPut(tab) { JsonArray() }.add(voice)
        }
        return JsonObject().apply { add("list", groups(tabs, "tabname", "tabList")) }
    }

    private fun groups(tabs: Map<String, JsonArray>, nameField: String, listField: String): JsonElement {
        val list = JsonArray()
        for ((name, items) in tabs) {
            val tab = JsonObject()
            tab.addProperty(nameField, name)
            tab.add(listField, items)
            list.add(tab)
        }
        return list
    }
}
