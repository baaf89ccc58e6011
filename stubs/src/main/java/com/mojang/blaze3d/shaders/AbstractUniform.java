// Stand-in for Minecraft's AbstractUniform: a shader uniform whose setters do nothing (the dummy for undeclared names).
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(float x) {}
    public void set(float x, float y, float z, float w) {}
    public void set(int x) {}

    /** Stand-in only: the values last set (none for the dummy). */
    public float[] values() { return new float[0]; }
}
