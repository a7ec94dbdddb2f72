package com.baidu.newbridge

import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.PropertyReference0
import kotlin.reflect.KClass
import kotlin.reflect.KDeclarationContainer

open class ReflectiveProperty : PropertyReference0 {

    /**
     * The last argument is the flags value: 1 when the container is not a KClass, 0 when
     * it is. The cast fails for any container that is not a ClassBasedDeclarationContainer.
     */
    constructor(reference: KDeclarationContainer, name: String, signature: String) : super(
        CallableReference.NO_RECEIVER,
        (reference as ClassBasedDeclarationContainer).jClass,
        name,
        signature,
        if (reference !is KClass<*>) 1 else 0
    )

    /**
     * Binds no receiver, so the property is read as a top-level or static member of the owner.
     */
    constructor(owner: Class<*>, name: String, signature: String, flags: Int) : super(
        CallableReference.NO_RECEIVER,
        owner,
        name,
        signature,
        flags
    )

    /**
     * Binds the given receiver, so the property is read from that instance.
     */
    constructor(receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) : super(
        receiver,
        owner,
        name,
        signature,
        flags
    )

    // The getter is resolved, but no value is ever produced
    override fun get(): Any? {
        // Reading the getter resolves it, and get() then always throws instead of returning a
        // value.
        getter
        throw NullPointerException()
    }
}
