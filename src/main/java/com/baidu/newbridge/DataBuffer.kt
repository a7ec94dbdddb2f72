package com.baidu.newbridge

import com.facebook.common.memory.PooledByteBuffer

/**
 * The bytes a BufferOutputStream has written, readable as Fresco's pooled buffer.
 */
interface DataBuffer : PooledByteBuffer
