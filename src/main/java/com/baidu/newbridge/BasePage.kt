/*
 * Declares an open page class that inherits BaseConfig and adds nothing of its own.
 */
package com.baidu.newbridge

open class BasePage : BaseConfig()
