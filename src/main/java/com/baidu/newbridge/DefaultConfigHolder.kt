/*
 * Global mutable default config, initially StandardConfig, exposed as a Java static field.
 */
package com.baidu.newbridge

object DefaultConfigHolder {
    @JvmField
    var defaultConfig: ConfigType = StandardConfig
}
