// Stand-in for the app's HTTP backend (which can't be had): the share area's route, the feedback
// the share panel's "not interested" sends.
package com.baidu.yuexia.backend

import com.google.gson.JsonObject

object ShareRoutes : RouteSet {

    override fun register(routes: Routes) {
        routes.post("/capi/v1/client/feedback") { req -> feedback(req) }
    }

    /**
     * Keeps the feedback (type 2 not interested, the script, the reasons picked joined by ",", free
     * text) in the "feedback" collection. A script that is not there is refused.
     */
    private fun feedback(req: BackendRequest): Any = State.write {
        val agentId = req.str("agentId")
        if (agentId.isNullOrEmpty() || State.find("scripts", "agentId", agentId) == null) {
            throw ApiError(1006, "内容已下线")
        }
        val record = JsonObject()
        record.addProperty("type", req.int("type"))
        record.addProperty("agentId", agentId)
        record.addProperty("reason", req.str("reason") ?: "")
        record.addProperty("content", req.str("content") ?: "")
        record.addProperty("time", System.currentTimeMillis() / 1000)
        State.list("feedback").add(record)
        JsonObject().apply { addProperty("result", true) }
    }
}
