package com.baidu.newbridge

/**
 * Names the model class a request was loading, for failure callbacks.
 */
class ModelType<T>(val modelClass: Class<T>)
