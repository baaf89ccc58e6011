// Stand-in for Mojang's InputConstants: keyboard and mouse key ids.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {}

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Fresh Key each call; Minecraft's version caches them.
         */
        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }
        public Type getType() { return type; }
    }
}
