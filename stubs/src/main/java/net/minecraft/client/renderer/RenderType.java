// Stand-in for Minecraft's RenderType: a named vertex format, primitive mode and GL state that buffers are batched by.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    /**
     * No type here sets a shader, so set-up runs only the listed shards; in the game, every render
     * type carries its own shader program.
     */
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
            1536, false, true, CompositeState.builder().setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    private static final Function<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = cached(texture -> entity("entity_translucent",
            texture, TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, true));
    private static final Function<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = cached(texture -> entity("entity_cutout_no_cull",
            texture, NO_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, true));
    private static final Function<ResourceLocation, RenderType> ARMOR_CUTOUT_NO_CULL = cached(texture -> entity("armor_cutout_no_cull",
            texture, NO_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, true));
    private static final Function<ResourceLocation, RenderType> EYES = cached(texture -> create("eyes", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 1536, false, true, CompositeState.builder()
                    .setTextureState(new TextureStateShard(texture, false, false)).setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE).createCompositeState(false)));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * `affectsCrumbling` and `sortOnUpload` are dropped here. The game keeps both, and when
     * `sortOnUpload` is set it sorts the quads by distance before drawing.
     */
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    protected static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }

    public static RenderType lightning() { return LIGHTNING; }
    public static RenderType entityTranslucent(ResourceLocation texture) { return ENTITY_TRANSLUCENT.apply(texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return ENTITY_CUTOUT_NO_CULL.apply(texture); }
    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return ARMOR_CUTOUT_NO_CULL.apply(texture); }
    public static RenderType eyes(ResourceLocation texture) { return EYES.apply(texture); }

    /** One instance per texture, so the same texture always batches into the same buffer. */
    private static Function<ResourceLocation, RenderType> cached(Function<ResourceLocation, RenderType> factory) {
        Map<ResourceLocation, RenderType> made = new ConcurrentHashMap<>();
        return texture -> made.computeIfAbsent(texture, factory);
    }

    private static RenderType entity(String name, ResourceLocation texture, TransparencyStateShard transparency,
            CullStateShard cull, WriteMaskStateShard writeMask, boolean affectsCrumbling) {
        return create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, affectsCrumbling, true,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(transparency).setCullState(cull).setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY).setWriteMaskState(writeMask).createCompositeState(true));
    }

    /** Its name reads "name(texture)" when the state has a texture, e.g. "eyes(unheroex:textures/x.png)". */
    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override public String toString() { return state.texture == null ? name : name + "(" + state.texture.texture() + ")"; }
    }

    /** The shards a render type sets up, in order; unset ones are left out. */
    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final TextureStateShard texture;
        /**
         * Stored but never read here; in the game this flag decides whether the type has an
         * outline version, used for glowing entities.
         */
        final boolean outline;

        private CompositeState(List<RenderStateShard> shards, TextureStateShard texture, boolean outline) {
            this.shards = shards;
            this.texture = texture;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        /**
         * Only seven of the game's shard kinds can be set here: depth test, layering, output
         * target, texturing, line width and colour logic are absent.
         */
        public static final class CompositeStateBuilder {
            private ShaderStateShard shader;
            private TextureStateShard texture;
            private TransparencyStateShard transparency;
            private CullStateShard cull;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private WriteMaskStateShard writeMask;

            private CompositeStateBuilder() {}

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) { this.shader = shader; return this; }
            public CompositeStateBuilder setTextureState(TextureStateShard texture) { this.texture = texture; return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) { this.transparency = transparency; return this; }
            public CompositeStateBuilder setCullState(CullStateShard cull) { this.cull = cull; return this; }
            public CompositeStateBuilder setLightmapState(LightmapStateShard lightmap) { this.lightmap = lightmap; return this; }
            public CompositeStateBuilder setOverlayState(OverlayStateShard overlay) { this.overlay = overlay; return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) { this.writeMask = writeMask; return this; }

            /**
             * Unset kinds are left out here, so they change no state. The game's builder gives
             * each unset kind a default shard, such as cull on or colour-and-depth write, and sets
             * it up with the rest.
             */
            public CompositeState createCompositeState(boolean outline) {
                List<RenderStateShard> shards = new ArrayList<>();
                for (RenderStateShard shard : new RenderStateShard[]{shader, texture, transparency, cull, lightmap, overlay, writeMask})
                    if (shard != null) shards.add(shard);
                return new CompositeState(List.copyOf(shards), texture, outline);
            }
        }
    }
}
