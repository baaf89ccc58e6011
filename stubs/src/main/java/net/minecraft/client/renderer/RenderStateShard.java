// Stand-in for Minecraft's RenderStateShard: one named piece of GL state with its set-up and clean-up.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency");
    protected static final CullStateShard CULL = new CullStateShard(true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }

    @Override public String toString() { return name; }

    /** The shader is read from the supplier at each set-up, so it may change between batches, and applied when there is one. */
    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> { ShaderInstance current = shader.get(); if (current != null) current.apply(); }, () -> {});
            this.shader = shader;
        }

        public ShaderInstance shader() { return shader.get(); }
    }

    /**
     * The texture, transparency, cull, lightmap, overlay and write-mask shards here set up and
     * clear nothing. In the game, each one changes its matching render state, such as binding the
     * texture or turning on blending.
     */
    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * `blur` and `mipmap` are ignored here; the game applies them as the texture's filtering
         * on set-up.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }

        @Override public String toString() { return name + "[" + texture + "]"; }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) { super(cull ? "cull" : "no_cull", () -> {}, () -> {}); }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) { super(lightmap ? "lightmap" : "no_lightmap", () -> {}, () -> {}); }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) { super(overlay ? "overlay" : "no_overlay", () -> {}, () -> {}); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super((color ? "color" : "") + (color && depth ? "_" : "") + (depth ? "depth" : "") + "_write", () -> {}, () -> {});
        }
    }
}
