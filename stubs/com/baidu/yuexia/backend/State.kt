// Stand-in for the app's HTTP backend (which can't be had): the server's data, kept in memory
// and seeded from seed.json beside this file (read from the class path as
// /com/baidu/yuexia/backend/seed.json, or from the path in -Dyuexia.backend.seed) and the areas'
// seed-<area>.json beside it. The seed holds
// collections by name (users, scripts with their roles and chapters, works, likes, history,
// messages, image styles, music, voices, ...); routes read and change them under State.write.
// Addresses of files on this server are kept as paths ("/capi/v1/file/cover"); routes answer
// with BackendRequest.url(path).
package com.baidu.yuexia.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong

class StoredFile(val id: String, val name: String, val contentType: String, val bytes: ByteArray)

object State {

    private const val SEED_RESOURCE = "/com/baidu/yuexia/backend/seed.json"

    private var root: JsonObject? = null
    private val files = LinkedHashMap<String, StoredFile>()
    private val ids = AtomicLong(100000)

    /**
     * Loads the seed again, dropping every change and upload.
     */
    @Synchronized
    fun reset() {
        root = null
        files.clear()
        ensureLoaded()
    }

    @Synchronized
    fun ensureLoaded(): JsonObject {
        root?.let { return it }
        val loaded = readSeed()
        root = loaded
        files.clear()
        val seedFiles = loaded.getAsJsonArray("files")
        if (seedFiles != null) {
            for (item in seedFiles) {
                val obj = item.asJsonObject
                val id = obj.get("id").asString
                val bytes = when {
                    obj.has("base64") -> Base64.getMimeDecoder().decode(obj.get("base64").asString)
                    obj.has("text") -> obj.get("text").asString.toByteArray(Charsets.UTF_8)
                    else -> ByteArray(0)
                }
                val name = if (obj.has("name")) obj.get("name").asString else id
                val type = if (obj.has("contentType")) obj.get("contentType").asString else "application/octet-stream"
                files[id] = StoredFile(id, name, type, bytes)
            }
        }
        return loaded
    }

    /**
     * Runs [block] with the data locked, for reads and changes that must not interleave.
     */
    fun <T> write(block: (JsonObject) -> T): T = synchronized(this) { block(ensureLoaded()) }

    /**
     * The collection of that name (created empty when the seed has none). Change it inside write.
     */
    fun list(name: String): JsonArray = write { data ->
        data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }
    }

    /**
     * The object of that name (created empty when the seed has none).
     */
    fun obj(name: String): JsonObject = write { data ->
        data.getAsJsonObject(name) ?: JsonObject().also { data.add(name, it) }
    }

    /**
     * The first item of a collection whose field equals the value (compared as text).
     */
    fun find(listName: String, field: String, value: Any?): JsonObject? = write {
        list(listName).firstOrNull { matches(it, field, value) }?.asJsonObject
    }

    fun filter(listName: String, predicate: (JsonObject) -> Boolean): List<JsonObject> = write {
        list(listName).filter { it.isJsonObject && predicate(it.asJsonObject) }.map { it.asJsonObject }
    }

    fun remove(listName: String, field: String, value: Any?): Int = write {
        val array = list(listName)
        val iterator = array.iterator()
        var count = 0
        while (iterator.hasNext()) {
            if (matches(iterator.next(), field, value)) {
                iterator.remove()
                count++
            }
        }
        count
    }

    fun nextId(): Long = ids.incrementAndGet()

    @Synchronized
    fun putFile(name: String, contentType: String, bytes: ByteArray): StoredFile {
        ensureLoaded()
        val file = StoredFile("f" + nextId(), name, contentType, bytes)
        files[file.id] = file
        return file
    }

    @Synchronized
    fun file(id: String): StoredFile? {
        ensureLoaded()
        return files[id]
    }

    private fun matches(element: JsonElement, field: String, value: Any?): Boolean {
        if (!element.isJsonObject) {
            return false
        }
        val v = element.asJsonObject.get(field) ?: return value == null
        if (v.isJsonNull) {
            return value == null
        }
        val text = if (v.isJsonPrimitive) v.asString else v.toString()
        return text == value?.toString()
    }

    private fun readSeed(): JsonObject {
        val path = System.getProperty("yuexia.backend.seed")
        val seed = if (!path.isNullOrEmpty()) parse(File(path).inputStream()) else resource(SEED_RESOURCE)
        // each area may keep its part of the seed beside it, in seed-<area>.json: collections are
        // appended to the seed's, objects merged into them
        for (area in AREAS) {
            val part = resource("/com/baidu/yuexia/backend/seed-$area.json")
            for ((name, value) in part.entrySet()) {
                val old = seed.get(name)
                when {
                    old != null && old.isJsonArray && value.isJsonArray -> old.asJsonArray.addAll(value.asJsonArray)
                    old != null && old.isJsonObject && value.isJsonObject ->
                        for ((k, v) in value.asJsonObject.entrySet()) old.asJsonObject.add(k, v)
                    else -> seed.add(name, value)
                }
            }
        }
        return seed
    }

    private val AREAS = listOf("core", "tabs", "chat", "ugc", "user", "share", "speech", "uilib", "settings")

    private fun resource(name: String): JsonObject =
        State::class.java.getResourceAsStream(name)?.let { parse(it) } ?: JsonObject()

    private fun parse(stream: InputStream): JsonObject =
        stream.use { JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject }
}
