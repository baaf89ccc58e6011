// Stand-in for Minecraft's VertexConsumer: receives vertices element by element, each call chaining.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Only element setters and some defaults exist here; Minecraft's interface also has full-vertex
 * and bulk-quad methods.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int red, int green, int blue, int alpha);
    VertexConsumer setUv(float u, float v);
    /** Overlay coordinates. */
    VertexConsumer setUv1(int u, int v);
    /** Light-map coordinates. */
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** ARGB, alpha in the top byte. */
    default VertexConsumer setColor(int argb) { return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }

    default VertexConsumer setOverlay(int packed) { return setUv1(packed & 0xFFFF, packed >>> 16 & 0xFFFF); }

    default VertexConsumer setLight(int packed) { return setUv2(packed & 0xFFFF, packed >>> 16 & 0xFFFF); }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z)).normalize();
        return setNormal(n.x, n.y, n.z);
    }
}
