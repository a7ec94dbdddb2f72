// Stand-in for the app's HTTP backend (which can't be had): the network area's routes, image
// upload (ImageUploader) and the download of stored files.
package com.baidu.yuexia.backend

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.Base64

object NetRoutes : RouteSet {

    const val UPLOAD_PATH = "/capi/v1/upload/image"
    const val FILE_PATH = "/capi/v1/file/{id}"

    override fun register(routes: Routes) {
        routes.post(UPLOAD_PATH) { req -> upload(req) }
        routes.get(FILE_PATH) { req -> download(req) }
    }

    /**
     * Stores the image (multipart part "file", or base64 text in "image") and answers with its
     * address. With risk=1 the content check runs: bytes that are no JPEG, PNG, GIF or WebP image
     * are refused at risk level 3.
     */
    private fun upload(req: BackendRequest): Any {
        val part = req.files["file"]
        val bytes: ByteArray
        val name: String
        if (part != null) {
            bytes = part.bytes
            name = part.fileName ?: "image"
        } else {
            val text = req.str("image") ?: throw ApiError(4002, "图片不能为空")
            bytes = try {
                Base64.getMimeDecoder().decode(text.substringAfter("base64,"))
            } catch (e: IllegalArgumentException) {
                throw ApiError(4003, "图片格式错误")
            }
            name = "image"
        }
        if (bytes.isEmpty()) {
            throw ApiError(4002, "图片不能为空")
        }
        val type = imageType(bytes)
        val checked = req.int("risk", 1) == 1
        val refused = checked && type == null
        val stored = State.putFile(name, type ?: "application/octet-stream", bytes)
        val url = req.baseUrl + FILE_PATH.replace("{id}", stored.id)
        State.write {
            val record = JsonObject()
            record.addProperty("id", stored.id)
            record.addProperty("name", name)
            record.addProperty("size", bytes.size)
            record.addProperty("md5", md5(bytes))
            record.addProperty("avatar", req.int("type") == 1)
            record.addProperty("riskLevel", if (refused) 3 else 0)
            record.addProperty("time", System.currentTimeMillis() / 1000)
            State.list("uploads").add(record)
        }
        val answer = JsonObject()
        answer.addProperty("bos_image", url)
        answer.addProperty("url", url)
        answer.addProperty("riskLevel", if (refused) 3 else 0)
        if (refused) {
            answer.addProperty("spamInfo", "图片无法识别")
            answer.addProperty("banToast", "图片无法识别，请更换图片")
        }
        return answer
    }

    private fun download(req: BackendRequest): Any {
        val id = req.pathParam("id") ?: ""
        val file = State.file(id) ?: return RawResponse(404, "no such file: $id")
        return FileResponse(file.name, file.contentType, file.bytes)
    }

    private fun imageType(bytes: ByteArray): String? {
        fun at(i: Int) = if (i < bytes.size) bytes[i].toInt() and 0xff else -1
        return when {
            at(0) == 0xff && at(1) == 0xd8 -> "image/jpeg"
            at(0) == 0x89 && at(1) == 0x50 && at(2) == 0x4e && at(3) == 0x47 -> "image/png"
            at(0) == 0x47 && at(1) == 0x49 && at(2) == 0x46 -> "image/gif"
            at(0) == 0x52 && at(1) == 0x49 && at(8) == 0x57 && at(9) == 0x45 -> "image/webp"
            else -> null
        }
    }

    private fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { String.format("%02x", it.toInt() and 0xff) }
}
