/*
 * Builds the raised details of the Modo X suit as plain cubes attached to humanoid bones, and
 * returns one baked HumanoidModel for each distinct color, paired with an opaque ARGB tint. models
 * gathers Piece records, groups them by color and builds one mesh per group. In first person only
 * arm pieces are kept. The slim flag moves the right arm cubes, narrows both arm pieces and raises
 * the arm pivots.
 */
package dev.minetia.unheroex.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Native cube details for the Modo X suit, one model per color. */
public final class ModeXNativeSuit {
    private ModeXNativeSuit() {
    }

    /**
     * Third person yields six models, one per color in the list; first person yields three, for
     * the colors used on the arms.
     */
    public static List<AmuletSuit.NativePiece> models(boolean slim, boolean firstPerson) {
        List<Piece> parts = new ArrayList<>();
        add(parts, "head", 0x20242B, -3.85F, -5.00F, -4.62F, 7.70F, 0.34F, 0.28F);
        add(parts, "head", 0x20242B, -3.85F, -3.55F, -4.62F, 3.10F, 0.30F, 0.28F);
        add(parts, "head", 0x20242B, 0.75F, -3.55F, -4.62F, 3.10F, 0.30F, 0.28F);
        add(parts, "head", 0x20242B, -3.85F, -4.90F, -4.62F, 0.30F, 1.55F, 0.28F);
        add(parts, "head", 0x20242B, 3.55F, -4.90F, -4.62F, 0.30F, 1.55F, 0.28F);
        add(parts, "head", 0x20242B, -0.15F, -4.90F, -4.66F, 0.30F, 0.75F, 0.30F);

        add(parts, "body", 0xD7DCE2, -2.20F, -0.25F, -2.72F, 1.45F, 1.00F, 0.34F);
        add(parts, "body", 0xD7DCE2, 0.75F, -0.25F, -2.72F, 1.45F, 1.00F, 0.34F);
        add(parts, "body", 0x6D1026, -0.48F, 0.45F, -2.83F, 0.96F, 0.82F, 0.38F);
        add(parts, "body", 0x6D1026, -0.38F, 1.10F, -2.86F, 0.76F, 4.25F, 0.40F);
        add(parts, "body", 0xA5223D, -0.12F, 1.35F, -3.08F, 0.22F, 3.50F, 0.08F);
        add(parts, "body", 0xB9C0C9, -3.70F, 0.15F, -2.62F, 1.20F, 0.34F, 0.30F);
        add(parts, "body", 0xB9C0C9, 2.50F, 0.15F, -2.62F, 1.20F, 0.34F, 0.30F);
        add(parts, "body", 0xD7DCE2, -3.82F, 4.80F, -2.64F, 7.64F, 0.18F, 0.18F);

        // Right arm cubes start at -3, or -2 for slim arms, and the left arm always starts at -1.
        // Each arm piece is 0.32 wider than the arm (4 or 3), so it overhangs 0.16 on each side.
        float rightX = slim ? -2.0F : -3.0F;
        float width = slim ? 3.0F : 4.0F;
        for (String bone : new String[]{"right_arm", "left_arm"}) {
            float x = bone.equals("right_arm") ? rightX : -1.0F;
            add(parts, bone, 0xB9C0C9, x - 0.16F, 8.25F, -2.66F, width + 0.32F, 0.62F, 0.32F);
            add(parts, bone, 0x6D1026, x - 0.16F, 8.90F, -2.66F, width + 0.32F, 0.22F, 0.32F);
            add(parts, bone, 0xE4E7EB, x - 0.12F, 2.20F, -2.58F, width + 0.24F, 0.18F, 0.20F);
        }

        // LinkedHashMap keeps colors in order of first appearance, so the head color's model
        // always comes first.
        Map<Integer, List<Piece>> groups = new LinkedHashMap<>();
        for (Piece part : parts) {
            if (firstPerson && !(part.bone.equals("right_arm") || part.bone.equals("left_arm"))) continue;
            groups.computeIfAbsent(part.color, key -> new ArrayList<>()).add(part);
        }

        List<AmuletSuit.NativePiece> result = new ArrayList<>();
        for (var group : groups.entrySet()) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // All seven standard children are created, even when empty, because HumanoidModel
            // looks each one up by name. The arm pivot height is 2.5 for slim arms and 2.0
            // otherwise.
            root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
            root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
            root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
            root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5F, slim ? 2.5F : 2.0F, 0F));
            root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5F, slim ? 2.5F : 2.0F, 0F));
            root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9F, 12F, 0F));
            root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9F, 12F, 0F));
            int index = 0;
            for (Piece part : group.getValue()) {
                // index restarts for each group, so names are unique within one model; a repeated
                // name would replace the earlier cube.
                root.getChild(part.bone).addOrReplaceChild("mode_x_detail_" + index++,
                        CubeListBuilder.create().texOffs(0, 0)
                                .addBox(part.x, part.y, part.z, part.w, part.h, part.d),
                        PartPose.ZERO);
            }
            // Every cube samples texture offset 0,0 of a 16x16 texture; the color comes from the
            // tint paired with the model.
            ModelPart baked = LayerDefinition.create(mesh, 16, 16).bakeRoot();
            // ORing with 0xFF000000 sets full alpha: 0x6D1026 becomes 0xFF6D1026.
            result.add(new AmuletSuit.NativePiece(new HumanoidModel(baked), 0xFF000000 | group.getKey()));
        }
        return result;
    }

    private static void add(List<Piece> parts, String bone, int color,
                            float x, float y, float z, float w, float h, float d) {
        parts.add(new Piece(bone, color, x, y, z, w, h, d));
    }

    /**
     * Bone name, RGB color, cube corner (x, y, z) and size (w, h, d) in model units.
     */
    private record Piece(String bone, int color, float x, float y, float z,
                         float w, float h, float d) {
    }
}
