// Stand-in for Minecraft's ByteBufferBuilder: the memory an immediate buffer source writes into (only its size is kept).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        if (capacity <= 0) throw new IllegalArgumentException("capacity " + capacity);
        this.capacity = capacity;
    }

    public int capacity() { return capacity; }

    @Override public void close() {}
}
