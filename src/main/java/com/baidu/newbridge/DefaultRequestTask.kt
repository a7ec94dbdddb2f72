/*
 * Defines a Task typed on Empty, passing false to the Task constructor.
 */
package com.baidu.newbridge

class DefaultRequestTask : Task<Empty>(false)
