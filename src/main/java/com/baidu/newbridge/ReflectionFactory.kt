/*
 * Provides overridable hooks that turn references and classes into Reflected* wrappers and render
 * function objects as type strings; the three to* methods return their argument unchanged.
 */
package com.baidu.newbridge

open class ReflectionFactory {
    open fun toFunction(reference: kotlin.jvm.internal.b?): ReflectedFunction? = reference

    open fun createClass(javaClass: Class<*>?): ReflectedClass = ReflectedClassImpl(javaClass)

    open fun createPackage(javaClass: Class<*>?, moduleName: String?): ReflectedPackage =
        ReflectedPackageImpl(javaClass, moduleName)

    open fun toProperty(reference: kotlin.jvm.internal.c?): ReflectedProperty? = reference

    open fun toMutableProperty(reference: kotlin.jvm.internal.d?): ReflectedMutableProperty? = reference

    open fun renderFunctionType(function: FunctionObject): String {
        // Index 0 throws if the class implements no interface, and 21 is the prefix length, so
        // "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
        // "Function1<java.lang.String, kotlin.Unit>".
        val name = function.javaClass.genericInterfaces[0].toString()
        // Drops the "kotlin.jvm.functions." prefix
        return if (name.startsWith("kotlin.jvm.functions.")) name.substring(21) else name
    }

    open fun renderLambda(lambda: LambdaObject): String = renderFunctionType(lambda)
}
