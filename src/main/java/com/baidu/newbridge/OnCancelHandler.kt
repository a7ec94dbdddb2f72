package com.baidu.newbridge

// Forwards the cancellation cause to the wrapped handler
private class OnCancelHandler(private val handler: BooleanCallback<Throwable, Unit>) :
    BaseHandler() {
    override fun handle(throwable: Throwable) {
        handler(throwable)
    }
}
