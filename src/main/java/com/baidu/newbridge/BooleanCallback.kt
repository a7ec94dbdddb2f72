package com.baidu.newbridge

/**
 * 单参数回调，可作为 Kotlin 函数 (P) -> R 直接调用，Java 侧实现 invoke
 */
interface BooleanCallback<in P, out R> : (P) -> R
