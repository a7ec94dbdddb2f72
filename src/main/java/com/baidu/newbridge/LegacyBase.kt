/*
 * Private open subclass of BaseActivity with no members of its own.
 */
package com.baidu.newbridge

private open class LegacyBase : BaseActivity()
