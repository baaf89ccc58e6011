// Stand-in for Minecraft's OverlayTexture: packs the overlay (hurt flash / white flash) coordinates of a vertex.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int pack(int u, int v) { return u | v << 16; }

    public static int pack(float whiteFlash, boolean hurt) { return pack(u(whiteFlash), v(hurt)); }

    /** 0..1 of white flash becomes column 0..15. */
    public static int u(float whiteFlash) { return (int) (whiteFlash * 15.0F); }

    /** Row 3 tints red while hurt; row 10 is untinted. */
    public static int v(boolean hurt) { return hurt ? 3 : 10; }
}
