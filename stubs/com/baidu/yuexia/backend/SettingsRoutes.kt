// Stand-in for the app's HTTP backend (which can't be had): the settings area's routes, the push
// switches (PushSettingApi), the update check (UpdateManager), the legal pages under /amuse/agrt/
// that the about and login screens open, and the offline page package (OfflineHtmlCheckManager):
// its check and the package itself, one html document built from the stored pages.
package com.baidu.yuexia.backend

import com.google.gson.JsonObject
import java.security.MessageDigest

object SettingsRoutes : RouteSet {

    const val OFFLINE_CHECK_PATH = "/capi/v1/client/offlinecheck"

    /** The push kinds of PushSettingApi, by type, under their names in the stored switches. */
    private val PUSH_KINDS = mapOf(1 to "likePush", 2 to "chatPush", 3 to "auditPush", 4 to "activityPush", 5 to "activePush", 6 to "focusPush")

    override fun register(routes: Routes) {
        routes.post("/capi/v1/client/setpushswitch") { req -> setPushSwitch(req) }
        routes.any("/capi/v1/client/checkupdate") { req -> checkUpdate(req) }
        routes.get("/amuse/agrt/{page}") { req -> page("/amuse/agrt/" + req.pathParam("page")) }
        routes.get("/amuse/agrt/list/{page}") { req -> page("/amuse/agrt/list/" + req.pathParam("page")) }
        routes.get(OFFLINE_CHECK_PATH) { req -> offlineCheck(req) }
        routes.get("/amuse/offline/{name}") { req -> offlinePackage(req) }
    }

    /**
     * Stores one push kind's switch where the switch status (/capi/v1/client/userinfo) reads it.
     */
    private fun setPushSwitch(req: BackendRequest): Any? {
        val name = PUSH_KINDS[req.int("type")] ?: throw ApiError(4005, "推送类型无效")
        val status = req.int("switchStatus", -1)
        if (status != 0 && status != 1) {
            throw ApiError(4004, "switchStatus无效")
        }
        State.write { State.obj("contentPreference").addProperty(name, status) }
        return null
    }

    /**
     * The stored release is offered when it is newer than the client's version, forced when the
     * client is older than its minVersion; each check is kept in "updateChecks".
     */
    private fun checkUpdate(req: BackendRequest): Any {
        val version = req.str("version") ?: throw ApiError(4001, "version不能为空")
        return State.write {
            val record = JsonObject()
            record.addProperty("version", version)
            record.addProperty("source", req.str("source"))
            State.list("updateChecks").add(record)
            val release = State.obj("appRelease")
            val latest = release.get("version")?.asString ?: version
            val answer = JsonObject()
            if (compare(version, latest) < 0) {
                answer.addProperty("update", 1)
                answer.addProperty("version", latest)
                answer.addProperty("desc", release.get("desc")?.asString)
                answer.addProperty("url", req.url(release.get("url")?.asString))
                val min = release.get("minVersion")?.asString
                answer.addProperty("force", if (min != null && compare(version, min) < 0) 1 else 0)
            } else {
                answer.addProperty("update", 0)
            }
            answer
        }
    }

    private fun compare(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) {
                return d
            }
        }
        return 0
    }

    private fun page(path: String): Any {
        val page = State.find("legalPages", "path", path) ?: return RawResponse(404, "no such page: $path")
        return RawResponse(200, "text/html;charset=utf-8", html(listOf(page)).toByteArray(Charsets.UTF_8))
    }

    /**
     * A page document; with several pages each is a section, and the one matching the address
     * the document is shown under is displayed.
     */
    private fun html(pages: List<JsonObject>): String {
        val sb = StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
        sb.append(escape(pages.first().get("title").asString)).append("</title></head><body>")
        for (page in pages) {
            sb.append("<section data-path=\"").append(escape(page.get("path").asString)).append("\"><h1>")
            sb.append(escape(page.get("title").asString)).append("</h1>")
            for (paragraph in page.getAsJsonArray("paragraphs")) {
                sb.append("<p>").append(escape(paragraph.asString)).append("</p>")
            }
            sb.append("</section>")
        }
        if (pages.size > 1) {
            sb.append("<script>document.querySelectorAll('section').forEach(function(s){")
            sb.append("s.hidden=s.dataset.path!==location.pathname;});</script>")
        }
        return sb.append("</body></html>").toString()
    }

    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * The package named by the "offline" header: whether it is open, its version, and where to
     * download it with the md5 of its bytes. Each check is kept in "offlineChecks".
     */
    private fun offlineCheck(req: BackendRequest): Any {
        val name = req.header("offline") ?: throw ApiError(4001, "offline不能为空")
        State.write { State.list("offlineChecks").add(name) }
        val pkg = State.find("offlinePackages", "name", name) ?: throw ApiError(4006, "离线包不存在")
        val answer = JsonObject()
        answer.addProperty("open", pkg.get("open")?.asInt ?: 0)
        answer.addProperty("preWebView", pkg.get("preWebView")?.asInt ?: 0)
        answer.addProperty("version", pkg.get("version")?.asLong ?: 0)
        answer.addProperty("downloadUrl", req.url("/amuse/offline/$name"))
        answer.addProperty("md5", md5(packageBytes()))
        return answer
    }

    private fun offlinePackage(req: BackendRequest): Any {
        val name = req.pathParam("name")
        if (State.find("offlinePackages", "name", name) == null) {
            return RawResponse(404, "no such package: $name")
        }
        return FileResponse("$name.html", "text/html;charset=utf-8", packageBytes())
    }

    /** The package: every stored page in one document. */
    private fun packageBytes(): ByteArray = html(State.filter("legalPages") { true }).toByteArray(Charsets.UTF_8)

    private fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { String.format("%02x", it.toInt() and 0xff) }
}
