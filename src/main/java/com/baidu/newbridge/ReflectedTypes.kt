package com.baidu.newbridge

/**
 * Kotlin reflection types under the names ReflectiveProperty uses.
 */
typealias DeclarationContainer = kotlin.reflect.KDeclarationContainer

typealias ClassBasedContainer = kotlin.jvm.internal.ClassBasedDeclarationContainer

typealias ReflectedClass<T> = kotlin.reflect.KClass<T>
