/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.baidu.newbridge

abstract class AbstractTaskBase
