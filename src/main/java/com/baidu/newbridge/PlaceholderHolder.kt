/*
 * Declares an empty class with no members or behavior.
 */
package com.baidu.newbridge

class PlaceholderHolder
