// Stand-in for Minecraft's Uniform: a uniform declared by a shader, keeping the values set on it.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

public class Uniform extends AbstractUniform {
    private final String name;
    private final String type;
    private final float[] values;
    private boolean set;

    /** Values beyond count are dropped; missing ones start at 0. */
    public Uniform(String name, String type, int count, float[] initial) {
        this.name = name;
        this.type = type;
        this.values = Arrays.copyOf(initial, count);
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public int getCount() { return values.length; }

    /** Writes as many of the given values as the uniform declares. */
    private void put(float... given) { System.arraycopy(given, 0, values, 0, Math.min(given.length, values.length)); set = true; }

    /** Stand-in only: whether anything was set on it since the shader loaded. */
    public boolean wasSet() { return set; }

    @Override public void set(float x) { put(x); }
    @Override public void set(float x, float y, float z, float w) { put(x, y, z, w); }
    @Override public void set(int x) { put(x); }
    @Override public float[] values() { return values.clone(); }

    @Override public String toString() { return name + "(" + type + ")" + Arrays.toString(values); }
}
