/*
 * Abstract model type combining BaseContainer behavior with the Disposable contract.
 */
package com.baidu.newbridge

abstract class BaseModel : BaseContainer(), Disposable
