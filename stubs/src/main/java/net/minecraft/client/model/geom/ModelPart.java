// Stand-in for Minecraft's ModelPart: a posed node of boxes and named children, drawn as quads into a VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Copies the pose (offset and rotation) only. */
    public void copyFrom(ModelPart other) {
        x = other.x; y = other.y; z = other.z;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
    }

    /** Offsets are in pixels (1/16 block); rotations apply Z, then Y, then X. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) { render(pose, buffer, light, overlay, 0xFFFFFFFF); }

    /** A hidden part skips its children too. Each cube gives 6 quads, 24 vertices; color is ARGB. */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        try {
            translateAndRotate(pose);
            for (Cube cube : cubes) cube.compile(pose.last(), buffer, light, overlay, color);
            for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        } finally {
            pose.popPose();
        }
    }

    /** A box in pixels with its texture unwrapped from (texU, texV): the sides in one row, the bottom and top above it. */
    public static final class Cube {
        // Corner i has max x when bit 0 is set, max y for bit 1, max z for bit 2. Each face lists its corners
        // counter-clockwise seen from outside: -z, +z, -x, +x, -y, +y.
        private static final int[][] FACES = {{1, 0, 2, 3}, {4, 5, 7, 6}, {0, 4, 6, 2}, {5, 1, 3, 7}, {0, 1, 5, 4}, {6, 7, 3, 2}};
        private static final float[][] NORMALS = {{0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}};
        private final float[][] corners = new float[8][];
        private final float[][] uvs = new float[6][];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ, x1 = x + width + growX, y1 = y + height + growY, z1 = z + depth + growZ;
            for (int i = 0; i < 8; i++)
                corners[i] = new float[]{((i & 1) == 0 ? x0 : x1) / 16.0F, ((i & 2) == 0 ? y0 : y1) / 16.0F, ((i & 4) == 0 ? z0 : z1) / 16.0F};
            float u = texU, v = texV, w = width, h = height, d = depth;
            float[][] rects = {{u + d, v + d, u + d + w, v + d + h}, {u + 2 * d + w, v + d, u + 2 * d + 2 * w, v + d + h},
                    {u, v + d, u + d, v + d + h}, {u + d + w, v + d, u + 2 * d + w, v + d + h},
                    {u + d, v, u + d + w, v + d}, {u + d + w, v, u + d + 2 * w, v + d}};
            for (int f = 0; f < 6; f++) {
                float[] r = rects[f];
                float ua = (mirror ? r[2] : r[0]) / texWidth, ub = (mirror ? r[0] : r[2]) / texWidth;
                uvs[f] = new float[]{ub, r[1] / texHeight, ua, r[1] / texHeight, ua, r[3] / texHeight, ub, r[3] / texHeight};
            }
        }

        void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            for (int f = 0; f < 6; f++) {
                float[] n = NORMALS[f];
                for (int i = 0; i < 4; i++) {
                    float[] p = corners[FACES[f][i]];
                    buffer.addVertex(pose, p[0], p[1], p[2]).setColor(color).setUv(uvs[f][2 * i], uvs[f][2 * i + 1])
                            .setOverlay(overlay).setLight(light).setNormal(pose, n[0], n[1], n[2]);
                }
            }
        }
    }
}
