/*
 * Bakes one DeathWolfGeometry prism or loft into quad faces through DeathWolfMesh and writes them
 * into a supplied vertex buffer. A prism keeps its own pixel offset and ZYX rotation, which render
 * applies on top of the caller's pose. A loft gets a zero offset and an identity rotation, so its
 * baked vertices sit directly in the bone's space. DeathWolfModel reads color and material to
 * choose the render type and tint.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.minetia.unheroex.DeathWolfGeometry;
import dev.minetia.unheroex.DeathWolfMesh;

import java.util.List;

import org.joml.Quaternionf;

/** Renders one generated prism or loft with a single tint color. */
final class DeathWolfPrismPart {
    final int color;
    final String material;

    private final float x;
    private final float y;
    private final float z;
    private final List<DeathWolfMesh.Face> faces;
    private final Quaternionf rotation;

    DeathWolfPrismPart(DeathWolfGeometry.Prism shape) {
        x = shape.x();
        y = shape.y();
        z = shape.z();
        color = shape.color();
        material = shape.material();
        faces = DeathWolfMesh.bake(shape);
        rotation = new Quaternionf().rotationZYX(shape.rz(), shape.ry(), shape.rx());
    }

    DeathWolfPrismPart(DeathWolfGeometry.Loft shape) {
        // Loft geometry carries no placement of its own, so its offset is zero and its rotation is
        // identity.
        x = y = z = 0.0F;
        color = shape.color();
        material = shape.material();
        faces = DeathWolfMesh.bake(shape);
        rotation = new Quaternionf();
    }

    /**
     * Emits four vertices per face in a, b, c, d order, one quad each. Every vertex shares the
     * same tint, light and overlay.
     */
    void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int tint) {
        pose.pushPose();
        try {
            pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
            pose.mulPose(rotation);
            PoseStack.Pose current = pose.last();
            for (DeathWolfMesh.Face face : faces) {
                vertex(buffer, current, face.a(), face.normalA(), light, overlay, tint);
                vertex(buffer, current, face.b(), face.normalB(), light, overlay, tint);
                vertex(buffer, current, face.c(), face.normalC(), light, overlay, tint);
                vertex(buffer, current, face.d(), face.normalD(), light, overlay, tint);
            }
        } finally {
            pose.popPose();
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, DeathWolfMesh.Vertex point,
            DeathWolfMesh.Vertex normal, int light, int overlay, int tint) {
        // Points are in pixels and are divided by 16. UV is fixed at the texture's centre, so the
        // tint supplies the part's color. Normals pass through the pose's normal matrix.
        buffer.addVertex(pose, point.x() / 16.0F, point.y() / 16.0F, point.z() / 16.0F)
                .setColor(tint).setUv(0.5F, 0.5F).setOverlay(overlay).setLight(light)
                .setNormal(pose, normal.x(), normal.y(), normal.z());
    }
}
