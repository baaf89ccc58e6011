// Stand-in for Minecraft's GuiGraphics: records the fills and text a GUI draws, and holds the GUI's buffers.
// Text that a later fill paints over is marked "(dimmed)", or "(hidden)" when the fill is opaque.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(1536));
    private final List<String> text = new ArrayList<>();
    private final List<int[]> textAt = new ArrayList<>();
    private int fills, blits, scissorDepth;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return buffers; }
    public List<String> text() { return text; }
    public int fills() { return fills; }
    public int blits() { return blits; }

    /**
     * Paints nothing, unlike Minecraft: it counts the fill and marks each unmarked string whose
     * start point lies inside, so text at (10, 5) under fill(0, 0, 20, 10, 0x80000000) gets
     * dimmed.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills++;
        for (int i = 0; i < text.size(); i++) {
            int[] at = textAt.get(i);
            if (at[2] != 0 || at[0] < x1 || at[0] >= x2 || at[1] < y1 || at[1] >= y2) continue;
            at[2] = 1;
            text.set(i, text.get(i) + (color >>> 24 < 0xFF ? " (dimmed)" : " (hidden)"));
        }
    }
    /**
     * Ignored here; Minecraft tints later draws with this colour.
     */
    public void setColor(float r, float g, float b, float a) {}
    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) { blits++; }
    public void enableScissor(int x1, int y1, int x2, int y2) { scissorDepth++; }
    public void disableScissor() {
        if (scissorDepth == 0) throw new IllegalStateException("Scissor stack underflow");
        scissorDepth--;
    }

    public int drawString(Font font, String value, int x, int y, int color) {
        text.add(value);
        textAt.add(new int[] {x, y, 0});
        return x + font.width(value);
    }

    public int drawString(Font font, Component value, int x, int y, int color) { return drawString(font, value.getString(), x, y, color); }
    public void drawCenteredString(Font font, String value, int x, int y, int color) { drawString(font, value, x - font.width(value) / 2, y, color); }
    public void drawCenteredString(Font font, Component value, int x, int y, int color) { drawCenteredString(font, value.getString(), x, y, color); }

    public void flush() { buffers.endBatch(); }
}
