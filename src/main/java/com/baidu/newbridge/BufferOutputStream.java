/*
 * Abstract output stream that exposes its contents as a PooledByteBuffer with a size, and whose
 * close passes any IOException to ErrorHandler rather than throwing it.
 */
package com.baidu.newbridge;

import com.facebook.common.memory.PooledByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BufferOutputStream extends OutputStream {
    public abstract PooledByteBuffer getBuffer();
    public abstract int size();

    @Override
    public void close() {
        // This close() declares no checked exception, so the IOException from super.close() has to
        // be caught here.
        try {
            super.close();
        } catch (IOException exp) {
            ErrorHandler.handle(exp);
        }
    }
}
