// Stand-in for the app's HTTP backend (which can't be had): one request to the local server,
// with its body read as JSON, as a form or as multipart parts.
package com.baidu.yuexia.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.security.MessageDigest

class UploadedFile(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

class BackendRequest(
    val method: String,
    val path: String,
    private val headers: Map<String, List<String>>,
    rawQuery: String?,
    val body: ByteArray,
    /** http://127.0.0.1:port of this server, for addresses in answers. */
    val baseUrl: String
) {
    private var pathParams: Map<String, String> = emptyMap()

    /** The body as a JSON object, when it was one. */
    val json: JsonObject?

    /** Query, form, JSON and multipart text fields, by name. */
    val params: Map<String, Any?>

    /** Multipart file parts, by field name. */
    val files: Map<String, UploadedFile>

    init {
        val params = LinkedHashMap<String, Any?>()
        val files = LinkedHashMap<String, UploadedFile>()
        parseForm(rawQuery, params)
        val type = header("Content-Type")?.lowercase() ?: ""
        var json: JsonObject? = null
        when {
            type.startsWith("multipart/") -> parseMultipart(type, params, files)
            type.startsWith("application/x-www-form-urlencoded") -> parseForm(text(), params)
            body.isNotEmpty() -> {
                json = try {
                    JsonParser.parseString(text()).takeIf { it.isJsonObject }?.asJsonObject
                } catch (e: Exception) {
                    null
                }
                if (json != null) {
                    @Suppress("UNCHECKED_CAST")
                    params.putAll(Json.gson.fromJson(json, Map::class.java) as Map<String, Any?>)
                }
            }
        }
        this.json = json
        this.params = params
        this.files = files
    }

    /**
     * An address on this server for a path kept in State (e.g. "/capi/v1/file/cover"); other
     * values are returned as they are.
     */
    fun url(pathOrUrl: String?): String? =
        if (pathOrUrl != null && pathOrUrl.startsWith("/")) baseUrl + pathOrUrl else pathOrUrl

    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    fun text(): String = String(body, Charsets.UTF_8)

    /** A cookie the request carries. */
    fun cookie(name: String): String? = header("Cookie")?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    fun pathParam(name: String): String? = pathParams[name]

    internal fun setPathParams(params: Map<String, String>) {
        pathParams = params
    }

    fun has(name: String): Boolean = params[name] != null

    fun str(name: String): String? = params[name]?.let { if (it is String) it else Json.gson.toJson(it) }

    fun int(name: String, default: Int = 0): Int = long(name, default.toLong()).toInt()

    fun long(name: String, default: Long = 0): Long {
        return when (val v = params[name]) {
            is Number -> v.toLong()
            is String -> v.trim().toDoubleOrNull()?.toLong() ?: default
            is Boolean -> if (v) 1 else 0
            else -> default
        }
    }

    fun bool(name: String, default: Boolean = false): Boolean {
        return when (val v = params[name]) {
            is Boolean -> v
            is Number -> v.toInt() != 0
            is String -> v == "1" || v.equals("true", ignoreCase = true)
            else -> default
        }
    }

    /**
     * A list field: a JSON array, or text holding one ("[1, 2]" or "1,2").
     */
    fun list(name: String): List<Any?> {
        return when (val v = params[name]) {
            null -> emptyList()
            is List<*> -> v
            is String -> {
                val t = v.trim()
                if (t.startsWith("[")) {
                    try {
                        Json.gson.fromJson(t, List::class.java) ?: emptyList()
                    } catch (e: Exception) {
                        t.removePrefix("[").removeSuffix("]").split(',').map { it.trim() }.filter { it.isNotEmpty() }
                    }
                } else {
                    t.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                }
            }
            else -> listOf(v)
        }
    }

    /**
     * Whether the body is signed: it carries "sign", the md5 of its other fields sorted by name
     * as name=value pairs plus the app's salt.
     */
    fun isSigned(): Boolean = params["sign"] != null

    /**
     * Whether the sign can be checked here: the client signs each field's own text, which the
     * server can rebuild for plain values (text, numbers, booleans) only; a form field holding a
     * list ("[1, 3]") was signed as the array's own text, which is not sent.
     */
    fun isSignVerifiable(): Boolean =
        params.values.all { it == null || (it is String && !it.startsWith("[")) || it is Number || it is Boolean }

    fun signMatches(): Boolean {
        val sign = params["sign"]?.toString() ?: return false
        return sign == signOf(params)
    }

    private fun parseForm(text: String?, into: MutableMap<String, Any?>) {
        if (text.isNullOrEmpty()) {
            return
        }
        for (pair in text.split('&')) {
            if (pair.isEmpty()) {
                continue
            }
            val eq = pair.indexOf('=')
            val key = URLDecoder.decode(if (eq < 0) pair else pair.substring(0, eq), "UTF-8")
            val value = if (eq < 0) "" else URLDecoder.decode(pair.substring(eq + 1), "UTF-8")
            into[key] = value
        }
    }

    private fun parseMultipart(type: String, params: MutableMap<String, Any?>, files: MutableMap<String, UploadedFile>) {
        val original = header("Content-Type") ?: return
        val boundary = original.split(';').map { it.trim() }
            .firstOrNull { it.lowercase().startsWith("boundary=") }
            ?.substring("boundary=".length)?.trim('"') ?: return
        val delimiter = ("--$boundary").toByteArray(Charsets.ISO_8859_1)
        var pos = indexOf(body, delimiter, 0)
        while (pos >= 0) {
            var start = pos + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) {
                break
            }
            start = skipLine(start)
            val next = indexOf(body, delimiter, start)
            if (next < 0) {
                break
            }
            // The part ends with CRLF before the next delimiter.
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) {
                end -= 2
            }
            readPart(start, end, params, files)
            pos = next
        }
    }

    private fun readPart(start: Int, end: Int, params: MutableMap<String, Any?>, files: MutableMap<String, UploadedFile>) {
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), start)
        if (headerEnd < 0 || headerEnd > end) {
            return
        }
        val partHeaders = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
        var name: String? = null
        var fileName: String? = null
        var contentType: String? = null
        for (line in partHeaders) {
            val lower = line.lowercase()
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name")
                fileName = attribute(line, "filename")
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring("content-type:".length).trim()
            }
        }
        if (name == null) {
            return
        }
        val content = body.copyOfRange(headerEnd + 4, end)
        if (fileName != null) {
            files[name] = UploadedFile(name, fileName, contentType, content)
            params[name] = fileName
        } else {
            params[name] = String(content, Charsets.UTF_8)
        }
    }

    private fun attribute(line: String, key: String): String? {
        val regex = Regex("(?:^|[;\\s])" + key + "=\"([^\"]*)\"")
        return regex.find(line)?.groupValues?.get(1)
    }

    private fun skipLine(from: Int): Int {
        var i = from
        while (i < body.size && body[i] != '\n'.code.toByte()) {
            i++
        }
        return i + 1
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        var i = from
        outer@ while (i <= data.size - pattern.size) {
            for (j in pattern.indices) {
                if (data[i + j] != pattern[j]) {
                    i++
                    continue@outer
                }
            }
            return i
        }
        return -1
    }

    companion object {
        /** The signing salt the app uses (OkHttpRequest.encodeSignedJson). */
        const val SIGN_SALT = "YOUR_SIGN_SALT"

        /**
         * md5 of the non-empty fields other than "sign", sorted by name, as name=value, plus salt.
         */
        fun signOf(fields: Map<String, Any?>): String {
            val text = StringBuilder()
            for (key in fields.keys.filter { it != "sign" }.sorted()) {
                val value = fields[key] ?: continue
                val shown = value.toString()
                if (shown.isEmpty()) {
                    continue
                }
                text.append(key).append('=').append(shown)
            }
            text.append(SIGN_SALT)
            val digest = MessageDigest.getInstance("MD5").digest(text.toString().toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
        }
    }
}
