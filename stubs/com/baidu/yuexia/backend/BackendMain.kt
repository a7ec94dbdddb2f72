// Stand-in for the app's HTTP backend (which can't be had): starts the local server and keeps
// it running. Arguments: [port] [seed.json path]; port 0 (the default) takes a free port, also
// settable with -Dyuexia.backend.port. Prints the base URL to give the app as -Dyuexia.baseUrl.
@file:JvmName("BackendMain")

package com.baidu.yuexia.backend

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull()
        ?: System.getProperty("yuexia.backend.port")?.toIntOrNull()
        ?: 0
    args.getOrNull(1)?.let { System.setProperty("yuexia.backend.seed", it) }
    val server = BackendServer.start(port)
    println("backend stand-in listening on " + server.baseUrl)
    for (path in server.routes.paths()) {
        println("  " + path)
    }
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
