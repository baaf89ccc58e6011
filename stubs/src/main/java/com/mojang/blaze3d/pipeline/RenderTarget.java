// Stand-in for Minecraft's RenderTarget: a frame buffer's size and whether it is the one bound for writing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private static RenderTarget boundForWrite;
    public int width;
    public int height;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; }

    public void resize(int width, int height) { this.width = width; this.height = height; }

    public void bindWrite(boolean setViewport) { boundForWrite = this; }

    public void unbindWrite() { if (boundForWrite == this) boundForWrite = null; }

    /** Stand-in only: the target drawing goes to now, or null after a post chain drew into its own. */
    public static RenderTarget boundForWrite() { return boundForWrite; }
}
