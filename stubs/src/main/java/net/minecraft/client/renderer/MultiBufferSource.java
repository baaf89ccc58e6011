// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; here buffers only count vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexCounter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer); }

    /** Each render type has its own open batch; ending it "draws" it by adding its vertices to VertexCounter. */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, Batch> open = new LinkedHashMap<>();
        private RenderType last;

        protected BufferSource(ByteBufferBuilder sharedBuffer) { this.sharedBuffer = sharedBuffer; }

        /**
         * A batch stays open until endBatch, whatever type is asked for next. The game's immediate
         * source ends the previous shared-buffer batch as soon as another type without a fixed
         * buffer is requested.
         */
        @Override public VertexConsumer getBuffer(RenderType type) {
            last = type;
            return open.computeIfAbsent(type, ignored -> new Batch());
        }

        public void endBatch() { for (RenderType type : new ArrayList<>(open.keySet())) endBatch(type); }

        public void endBatch(RenderType type) {
            Batch batch = open.remove(type);
            if (type == last) last = null;
            if (batch == null) return;
            type.setupRenderState();
            try {
                VertexCounter.add(type.toString(), batch.vertices);
            } finally {
                type.clearRenderState();
            }
        }

        /** Stand-in only: vertices buffered for this type and not yet drawn. */
        public int pending(RenderType type) { Batch batch = open.get(type); return batch == null ? 0 : batch.vertices; }

        private static final class Batch implements VertexConsumer {
            int vertices;

            @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
            @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        }
    }
}
