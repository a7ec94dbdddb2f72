/*
 * BasePage subclass that adds nothing of its own to the base.
 */
package com.baidu.newbridge

class PlaceholderPage : BasePage()
