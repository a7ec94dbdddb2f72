package com.baidu.newbridge

/**
 * Empty base of data containers (BaseModel).
 */
abstract class BaseContainer
