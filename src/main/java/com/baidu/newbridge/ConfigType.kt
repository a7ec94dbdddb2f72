package com.baidu.newbridge

/**
 * A configuration held by DefaultConfigHolder.
 */
interface ConfigType

/**
 * The configuration in force until another is set.
 */
object StandardConfig : ConfigType
