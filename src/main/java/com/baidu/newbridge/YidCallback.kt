package com.baidu.newbridge

/**
 * Marks a screen that shows the user given by a yid parameter of type [T].
 */
interface YidCallback<T>
