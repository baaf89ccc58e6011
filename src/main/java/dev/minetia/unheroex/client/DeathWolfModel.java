/*
 * Builds a bone tree from DeathWolfGeometry once and draws it each frame through a PoseStack. The
 * constructor links each bone to its parent by name and hangs baked cube meshes, prisms and lofts
 * on their bones. Both public render methods first update the shared DeathWolfPose with the age,
 * and draw then reads each joint's rotation from it while walking depth-first from "root". Opacity
 * flows down the tree and can be cut per branch. The "totem" bone hands off to
 * DeathWolfTotemRenderer and writes its position into an anchor vector.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.DeathWolfGeometry;
import dev.minetia.unheroex.DeathWolfPose;
import dev.minetia.unheroex.DeathWolfTimeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class DeathWolfModel {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("unheroex",
            "textures/entity/death_wolf_material.png");
    /**
     * Ordinary parts use the translucent entity type, and "eyes" material parts use EYES; draw
     * pairs EYES with full-bright light.
     */
    public static final RenderType SURFACE = RenderType.entityTranslucent(TEXTURE);
    public static final RenderType EYES = RenderType.eyes(TEXTURE);

    /**
     * Joints are keyed by bone name, and the LinkedHashMap keeps geometry order. Each parent must
     * come before its children in geometry.bones, or rig.get returns null and adding the child
     * throws.
     */
    private final Map<String, Joint> rig = new LinkedHashMap<>();
    private final DeathWolfPose animation = new DeathWolfPose();

    /**
     * One baked single-cube mesh, with its packed RGB color and its material tag; "eyes" marks
     * emissive.
     */
    private record Piece(ModelPart mesh, int color, String material) {
    }

    /**
     * A tree node holding the bone data, the geometry drawn in this bone's space, and the child
     * joints drawn inside its transform.
     */
    private static final class Joint {
        final DeathWolfGeometry.Bone bone;
        final List<Joint> children = new ArrayList<>();
        final List<Piece> pieces = new ArrayList<>();
        final List<DeathWolfPrismPart> solids = new ArrayList<>();

        Joint(DeathWolfGeometry.Bone bone) {
            this.bone = bone;
        }
    }

    public DeathWolfModel() {
        DeathWolfGeometry geometry = new DeathWolfGeometry();
        for (DeathWolfGeometry.Bone bone : geometry.bones) {
            Joint joint = new Joint(bone);
            rig.put(bone.name(), joint);
            // An empty parent name marks a top-level bone. Any other bone is added under its
            // already-created parent.
            if (!bone.parent().isEmpty())
                rig.get(bone.parent()).children.add(joint);
        }
        // Each box becomes its own one-cube model part centred on the origin, since its corner
        // sits at minus half of each size. PartPose then places and rotates it in model pixel
        // units.
        for (DeathWolfGeometry.Box box : geometry.boxes) {
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("shape", CubeListBuilder.create().texOffs(0, 0)
                    .addBox(-box.width() / 2.0F, -box.height() / 2.0F, -box.depth() / 2.0F, box.width(), box.height(),
                            box.depth()),
                    PartPose.offsetAndRotation(box.x(), box.y(), box.z(), box.rx(), box.ry(), box.rz()));
            // The 64x64 texture size and the 0,0 offset only affect UVs; the visible color comes
            // from the piece's tint.
            rig.get(box.bone()).pieces
                    .add(new Piece(LayerDefinition.create(mesh, 64, 64).bakeRoot(), box.color(), box.material()));
        }
        // Prisms and lofts share one part type, and both are drawn after the bone's boxes.
        for (DeathWolfGeometry.Prism solid : geometry.prisms)
            rig.get(solid.bone()).solids.add(new DeathWolfPrismPart(solid));
        for (DeathWolfGeometry.Loft solid : geometry.lofts)
            rig.get(solid.bone()).solids.add(new DeathWolfPrismPart(solid));
    }

    /**
     * Draws at full opacity with no totem. The null totem makes the "totem" bone return at once,
     * so floatingPosition is never read and the fresh anchor stays untouched.
     */
    public void renderCharacter(PoseStack pose, MultiBufferSource.BufferSource buffers, int light, float age) {
        DeathWolfTimeline.Pose motion = animation.updateCharacter(age);
        draw(joint("root"), pose, buffers, light, motion, 1.0F, age, null, null, new Vector3f());
    }

    /**
     * Returns null once the animation's opacity drops below 0.002. Otherwise it returns the
     * totem's position in the stack's base space as written during the walk, or the origin when
     * totem is null.
     */
    public Vector3f render(PoseStack pose, MultiBufferSource.BufferSource buffers, int light, float age,
            Vector3f floatingPosition, ItemStack totem) {
        DeathWolfTimeline.Pose motion = animation.update(age);
        if (motion.opacity() < 0.002F)
            return null;
        Vector3f anchor = new Vector3f();
        draw(joint("root"), pose, buffers, light, motion, motion.opacity(), age, floatingPosition, totem, anchor);
        return anchor;
    }

    private Joint joint(String name) {
        return rig.get(name);
    }

    private void draw(Joint joint, PoseStack pose, MultiBufferSource.BufferSource buffers, int light,
            DeathWolfTimeline.Pose motion, float opacity, float age, Vector3f floatingPosition, ItemStack totem,
            Vector3f anchor) {
        String name = joint.bone.name();
        // Without a totem, the whole totem subtree is skipped before any push, so the stack stays
        // untouched.
        if (name.equals("totem") && totem == null)
            return;
        // Scales opacity by 1 minus smooth(0.05, 0.4, reach), and the reduced value also passes to
        // this bone's children.
        if (name.equals("right_sickle"))
            opacity *= 1.0F - DeathWolfTimeline.smooth(0.05F, 0.4F, motion.reach());
        // Below 0.002 the branch is skipped, children included.
        if (opacity < 0.002F)
            return;

        // Pushing and popping in try/finally keeps the stack balanced through the totem's early
        // return or an exception.
        pose.pushPose();
        try {
            // Bone offsets are in pixels, and dividing by 16 gives block units.
            pose.translate(joint.bone.x() / 16.0F, joint.bone.y() / 16.0F, joint.bone.z() / 16.0F);
            DeathWolfPose.Rotation rotation = animation.joint(name);
            // rotationZYX yields Z·Y·X, so X is applied to vertices first.
            pose.mulPose(new Quaternionf().rotationZYX(rotation.rz, rotation.ry, rotation.rx));

            if (name.equals("totem")) {
                // Maps floatingPosition from the stack's base space into this bone's local space.
                Vector3f local = new Matrix4f(pose.last().pose()).invert()
                        .transformPosition(new Vector3f(floatingPosition));
                // With floating at 1, the item sits exactly at floatingPosition; at 0 it sits on
                // the bone. For example, 0.5 puts it midway.
                float floating = 1.0F - DeathWolfTimeline.transfer(age);
                pose.translate(local.x * floating, local.y * floating, local.z * floating);
                // Stores the item's position in base space as the anchor, taken before scaling.
                pose.last().pose().transformPosition(anchor.set(0, 0, 0));
                // The size is TOTEM_SCALE times smooth(0, 6, age), and the negative Y scale flips
                // the item vertically.
                float size = DeathWolfGeometry.TOTEM_SCALE * DeathWolfTimeline.smooth(0, 6, age);
                pose.scale(size, -size, size);
                DeathWolfTotemRenderer.render(totem, pose, buffers, light, motion.transform(), opacity);
                // The totem bone's own pieces, solids and children are never drawn.
                return;
            }

            for (Piece piece : joint.pieces) {
                float alpha = opacity;
                int rgb = piece.color;
                // Emissive colors blend from black toward the stored RGB by alpha, so they darken
                // as well as fade. For example, a red channel of 200 at alpha 0.5 becomes 100.
                boolean emissive = piece.material.equals("eyes");
                if (alpha < 0.002F)
                    continue;
                if (emissive)
                    rgb = tint(0xFF000000, rgb, alpha);
                // Packs ARGB with alpha in the top byte over the low 24 bits of rgb. For example,
                // opacity 0.5 gives alpha 128, from Math.round(127.5).
                int color = Math.round(alpha * 255.0F) << 24 | rgb & 0x00FFFFFF;
                // 0x00F000F0 is maximum packed block and sky light, so emissive parts ignore world
                // light.
                piece.mesh.render(pose, buffers.getBuffer(emissive ? EYES : SURFACE),
                        emissive ? 0x00F000F0 : light, OverlayTexture.NO_OVERLAY, color);
            }
            for (DeathWolfPrismPart solid : joint.solids) {
                boolean emissive = solid.material.equals("eyes");
                int rgb = emissive ? tint(0xFF000000, solid.color, opacity) : solid.color;
                int color = Math.round(opacity * 255.0F) << 24 | rgb & 0x00FFFFFF;
                solid.render(pose, buffers.getBuffer(emissive ? EYES : SURFACE), emissive ? 0x00F000F0 : light,
                        OverlayTexture.NO_OVERLAY, color);
            }
            // Children get the possibly reduced opacity and are drawn inside this bone's
            // transform.
            for (Joint child : joint.children)
                draw(child, pose, buffers, light, motion, opacity, age, floatingPosition, totem, anchor);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Interpolates the blue, green and red bytes linearly from "from" to "to" by amount, and
     * forces alpha to 255. Only the low 24 bits of each input matter.
     */
    private static int tint(int from, int to, float amount) {
        int result = 0xFF000000;
        for (int shift : new int[]{0, 8, 16}) {
            int a = from >> shift & 255, b = to >> shift & 255;
            result |= Math.round(a + (b - a) * amount) << shift;
        }
        return result;
    }
}
