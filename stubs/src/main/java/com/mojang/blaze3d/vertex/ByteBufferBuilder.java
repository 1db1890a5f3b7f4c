// Stand-in for Minecraft's ByteBufferBuilder: keeps its capacity and write offset; no native memory (pointer stays 0).
package com.mojang.blaze3d.vertex;

import com.melrovan.ultraman.mixin.client.ByteBufferBuilderAccessor;

public class ByteBufferBuilder implements ByteBufferBuilderAccessor {
    private final long pointer = 0L;
    private int capacity;
    private int writeOffset;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    /** Reserves room for the given number of bytes and returns the offset where they start. */
    int reserve(int bytes) {
        int start = writeOffset;
        writeOffset += bytes;
        if (writeOffset > capacity) {
            capacity = Math.max(writeOffset, capacity * 2);
        }
        return start;
    }

    public void clear() {
        writeOffset = 0;
    }

    @Override
    public long getPointer() {
        return pointer;
    }

    @Override
    public int getWriteOffset() {
        return writeOffset;
    }
}
