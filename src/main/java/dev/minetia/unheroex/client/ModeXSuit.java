/*
 * Draws a suit over a player as an extra render layer. The constructor builds a second
 * player-shaped model, inflated by 0.5, and hangs decorative cubes (lapels, tie, back panels,
 * cuffs, brooch, hair and glasses) under its body, arms and head. render copies the parent model's
 * pose into that model each frame and draws it with the texture ModeXClient.suitTexture picks for
 * the player, and hand draws one arm alone. Both draw nothing unless ModeXClient.active is true
 * and the player is not invisible.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class ModeXSuit extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "unheroex",
            "textures/entity/mode_x_suit.png"
    );

    /**
     * Baked once per layer and shared by render and hand, which each copy the parent model's pose
     * into it before drawing.
     */
    private final PlayerModel<AbstractClientPlayer> suit;

    public ModeXSuit(PlayerRenderer renderer, boolean slim) {
        super(renderer);
        // The 0.5 deformation grows each standard player cube by half a pixel per side, so the
        // suit sits just outside the skin; the cubes added below get no deformation and keep their
        // stated sizes.
        MeshDefinition mesh = PlayerModel.createMesh(new CubeDeformation(0.5F), slim);
        PartDefinition parts = mesh.getRoot();
        PartDefinition body = parts.getChild("body");
        body.addOrReplaceChild("left_lapel", CubeListBuilder.create()
                .texOffs(56, 0)
                .addBox(-3.4F, 0.0F, -2.75F, 1.8F, 5.0F, 0.45F),
                PartPose.rotation(0.0F, 0.0F, -0.16F));
        body.addOrReplaceChild("right_lapel", CubeListBuilder.create()
                .texOffs(56, 0)
                .addBox(1.6F, 0.0F, -2.75F, 1.8F, 5.0F, 0.45F),
                PartPose.rotation(0.0F, 0.0F, 0.16F));
        body.addOrReplaceChild("tie", CubeListBuilder.create()
                .texOffs(48, 0)
                .addBox(-0.6F, 1.0F, -3.05F, 1.2F, 5.0F, 0.35F),
                PartPose.ZERO);
        body.addOrReplaceChild("back_yoke", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-4.25F, 0.2F, 2.45F, 8.5F, 3.0F, 0.55F),
                PartPose.ZERO);
        body.addOrReplaceChild("back_left", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-4.2F, 3.3F, 2.4F, 4.0F, 8.8F, 0.55F),
                PartPose.ZERO);
        body.addOrReplaceChild("back_right", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(0.2F, 3.3F, 2.4F, 4.0F, 8.8F, 0.55F),
                PartPose.ZERO);
        // x is the arm cube's left edge, -3 (wide) or -2 (slim) on the right arm and -1 on the
        // left, and the cuff widens it by 0.55 per side; a wide right arm gives a cuff from -3.55
        // to 1.55, 5.1 across.
        for (String side : new String[]{"right_arm", "left_arm"}) {
            boolean right = side.equals("right_arm");
            float x = right ? (slim ? -2.0F : -3.0F) : -1.0F;
            float width = slim ? 3.0F : 4.0F;
            parts.getChild(side).addOrReplaceChild("colored_cuff", CubeListBuilder.create()
                    .texOffs(32, 32)
                    .addBox(x - 0.55F, 4.8F, -2.55F, width + 1.1F, 1.5F, 5.1F),
                    PartPose.ZERO);
        }
        body.addOrReplaceChild("brooch_a", CubeListBuilder.create()
                .texOffs(56, 0)
                .addBox(-0.15F, -0.8F, -0.15F, 0.3F, 1.6F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -3.15F, 0.0F, 0.0F, 0.75F));
        body.addOrReplaceChild("brooch_b", CubeListBuilder.create()
                .texOffs(56, 0)
                .addBox(-0.15F, -0.8F, -0.15F, 0.3F, 1.6F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -3.15F, 0.0F, 0.0F, -0.75F));
        PartDefinition head = parts.getChild("head");
        head.addOrReplaceChild("hair_top", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-4.3F, -8.7F, -4.25F, 8.6F, 1.3F, 8.6F),
                PartPose.ZERO);
        // Four locks 2 apart across the forehead, at x -3, -1, 1 and 3, each tipped slightly
        // forward and sideways.
        for (int i = 0; i < 4; i++) {
            head.addOrReplaceChild("lock_" + i, CubeListBuilder.create()
                    .texOffs(56, 0)
                    .addBox(-1.0F, -0.4F, -0.4F, 2.0F, 1.2F, 2.0F),
                    PartPose.offsetAndRotation(-3 + i * 2, -8.5F, -3.5F, -0.25F, 0.0F, -0.13F));
        }
        // One part of seven thin boxes (a top bar, two lower rims and four uprights), all at z
        // -4.65, just in front of the inflated face.
        head.addOrReplaceChild("glasses", CubeListBuilder.create()
                .texOffs(56, 8)
                .addBox(-3.8F, -5.1F, -4.65F, 7.6F, 0.35F, 0.3F)
                .addBox(-3.8F, -3.4F, -4.65F, 3.2F, 0.3F, 0.3F)
                .addBox(0.6F, -3.4F, -4.65F, 3.2F, 0.3F, 0.3F)
                .addBox(-3.8F, -5.0F, -4.65F, 0.3F, 1.9F, 0.3F)
                .addBox(3.5F, -5.0F, -4.65F, 0.3F, 1.9F, 0.3F)
                .addBox(-0.9F, -5.0F, -4.65F, 0.3F, 1.9F, 0.3F)
                .addBox(0.6F, -5.0F, -4.65F, 0.3F, 1.9F, 0.3F),
                PartPose.ZERO);
        // UVs are scaled to this 64 by 64 size, so every texOffs above addresses a 64 by 64 sheet.
        suit = new PlayerModel<>(LayerDefinition.create(mesh, 64, 64).bakeRoot(), slim);
    }

    @Override
    public void render(
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            AbstractClientPlayer p,
            float swing,
            float amount,
            float partial,
            float age,
            float yaw,
            float pitch
    ) {
        if (!ModeXClient.active(p) || p.isInvisible()) {
            return;
        }
        // Copies the parent's part poses and flags, such as crouching and limb swing, so the suit
        // follows the player this frame.
        getParentModel().copyPropertiesTo(suit);
        // Also hides the hat, jacket, sleeve and pants overlays, which stay off; children such as
        // the lapels and cuffs draw with their visible parents.
        suit.setAllVisible(false);
        suit.body.visible = suit.rightArm.visible = suit.leftArm.visible = suit.rightLeg.visible = true;
        suit.leftLeg.visible = true;
        suit.head.visible = true;
        suit.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ModeXClient.suitTexture(p))),
                light, OverlayTexture.NO_OVERLAY);
    }

    public void hand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p, boolean right) {
        if (!ModeXClient.active(p) || p.isInvisible()) {
            return;
        }
        // Copies the parent arm's position and rotation first so the suit arm, with its cuff
        // child, lines up with it.
        ModelPart part = right ? suit.rightArm : suit.leftArm;
        part.copyFrom(right ? getParentModel().rightArm : getParentModel().leftArm);
        part.visible = true;
        part.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ModeXClient.suitTexture(p))), light,
                OverlayTexture.NO_OVERLAY);
    }
}
