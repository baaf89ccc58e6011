/*
 * Builds the amulet suit, a necklace and glowing eyes out of many small boxes. Each box becomes
 * its own baked part tagged with a bone name and a base colour. As a player render layer, it
 * attaches each part to the parent model's matching bone and tints it with AmuletPalette using the
 * player's style index. If the amulet is inactive, only the necklace is drawn, and only when
 * Curios reports one equipped. The eyes are added on top with the eyes render type whenever the
 * ray glow is positive. The same box lists can also be rebaked, grouped by colour, into standalone
 * HumanoidModel instances that use standard bone names.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.minetia.unheroex.AmuletPalette;
import dev.minetia.unheroex.CuriosNecklaceCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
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
import net.minecraft.world.entity.LivingEntity;

/**
 * Programmatic Amulet layer for player models, built from tinted
 * primitives over a plain white texture.
 */
public final class AmuletSuit extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * The raw box geometry is kept alongside the baked mesh so bakeNativeParts can rebuild the
     * same box inside another model tree.
     */
    private record Bounds(float x, float y, float z, float w, float h, float d) {}

    /**
     * bone is a camelCase name resolved by bone(). The name "cape" has no part of its own: it
     * falls back to the body and gets its own tilt in drawParts.
     */
    private record Piece(ModelPart mesh, String bone, int color, Bounds bounds) {}
    /**
     * Each native piece is one humanoid model holding every box of one colour, plus that colour
     * with alpha set.
     */
    public record NativePiece(HumanoidModel<LivingEntity> model, int color) {}

    /**
     * All four lists are filled once in the constructor and only read afterwards.
     */
    private final List<Piece> male = new ArrayList<>();
    private final List<Piece> female = new ArrayList<>();
    private final List<Piece> necklace = new ArrayList<>();
    private final List<Piece> eyes = new ArrayList<>();
    /**
     * A plain white texture lets the per-vertex tint passed at render time supply the visible
     * colour.
     */
    public static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    /**
     * slim changes the arm origin and width in make, so each renderer builds lists that match its
     * arm size.
     */
    public AmuletSuit(PlayerRenderer renderer, boolean slim) {
        super(renderer);
        make(male, false, slim);
        make(female, true, slim);
        makeNecklace(necklace);
        makeEyes(eyes);
    }

    /**
     * Each box gets its own mesh with one cube at the bone origin. The RGB value is ORed with
     * opaque alpha; for example, 0xF3C14A becomes 0xFFF3C14A.
     */
    private static void box(List<Piece> target, String bone, int rgb,
                            float x, float y, float z, float w, float h, float d) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("shape",
                CubeListBuilder.create().texOffs(0, 0).addBox(x, y, z, w, h, d),
                PartPose.ZERO);
        target.add(new Piece(LayerDefinition.create(mesh, 16, 16).bakeRoot(),
                bone, 0xff000000 | rgb, new Bounds(x, y, z, w, h, d)));
    }

    /**
     * necklaceOnly builds just the necklace and ignores female. firstPerson later keeps only arm
     * pieces.
     */
    public static List<NativePiece> nativeModels(
            boolean female, boolean slim, boolean firstPerson, boolean necklaceOnly) {
        List<Piece> source = new ArrayList<>();
        if (necklaceOnly) makeNecklace(source);
        else make(source, female, slim);
        return bakeNativeParts(source, slim, firstPerson);
    }

    public static List<NativePiece> nativeEyeModels(boolean slim) {
        List<Piece> source = new ArrayList<>();
        makeEyes(source);
        return bakeNativeParts(source, slim, false);
    }

    /**
     * The LinkedHashMap groups pieces by colour in first-seen order, so there is one model per
     * distinct colour. Every group declares all seven humanoid parts, because the HumanoidModel
     * constructor looks them up by name. The arm pivots shift to 2.5 on slim models.
     */
    private static List<NativePiece> bakeNativeParts(List<Piece> source, boolean slim, boolean firstPerson) {
        Map<Integer, List<Piece>> grouped = new LinkedHashMap<>();
        for (Piece piece : source) {
            // In first person only the two arm bones are kept, so body, head, leg and cape boxes
            // never reach a model.
            if (firstPerson && !piece.bone.equals("rightArm") && !piece.bone.equals("leftArm")) continue;
            grouped.computeIfAbsent(piece.color, ignored -> new ArrayList<>()).add(piece);
        }
        List<NativePiece> models = new ArrayList<>();
        for (var group : grouped.entrySet()) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
            root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
            root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
            root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5, slim ? 2.5F : 2, 0));
            root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5, slim ? 2.5F : 2, 0));
            root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9F, 12, 0));
            root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9F, 12, 0));
            int index = 0;
            for (Piece piece : group.getValue()) {
                // Layer bone names are mapped to the humanoid part names; the cape is hung on the
                // body.
                String bone = switch (piece.bone) {
                    case "rightArm" -> "right_arm";
                    case "leftArm" -> "left_arm";
                    case "rightLeg" -> "right_leg";
                    case "leftLeg" -> "left_leg";
                    case "cape" -> "body";
                    default -> piece.bone;
                };
                Bounds bounds = piece.bounds;
                // The native path has no cape tilt, so cape boxes are instead pushed 3.36 along z.
                // drawParts uses a .21 translate plus rotation instead.
                float z = bounds.z + (piece.bone.equals("cape") ? 3.36F : 0);
                // The running index keeps child names unique, since addOrReplaceChild would
                // overwrite a child with a repeated name.
                root.getChild(bone).addOrReplaceChild("detail_" + index++,
                        CubeListBuilder.create().texOffs(0, 0)
                                .addBox(bounds.x, bounds.y, z, bounds.w, bounds.h, bounds.d),
                        PartPose.ZERO);
            }
            HumanoidModel<LivingEntity> model =
                    new HumanoidModel<>(LayerDefinition.create(mesh, 16, 16).bakeRoot());
            models.add(new NativePiece(model, group.getKey()));
        }
        return models;
    }

    /**
     * A ring of four thin bars around the neck, two short front links and a layered pendant, all
     * attached to the body.
     */
    private static void makeNecklace(List<Piece> p) {
        int metal = 0xF3C14A;
        box(p, "body", metal, -2.25F, -.2F, -2.5F, 4.5F, .35F, .35F);
        box(p, "body", 0xB88825, -2.25F, -.2F, 2.15F, 4.5F, .35F, .35F);
        for (float x : new float[]{-2.5F, 2.15F})
            box(p, "body", metal, x, -.2F, -2.15F, .35F, .35F, 4.3F);
        // s = -1 places a link left of center and s = 1 places one right of it.
        for (int s : new int[]{-1, 1})
            box(p, "body", metal, s < 0 ? -1.85F : .45F, .1F, -2.65F, 1.4F, .35F, .35F);

        // Small pendant.
        box(p, "body", 0xFFDD64, -.75F, .4F, -2.9F, 1.5F, 1.8F, .4F);
        box(p, "body", 0xA31A36, -.55F, .55F, -3.15F, 1.1F, 1.5F, .35F);
        box(p, "body", 0xF2495F, -.5F, .6F, -3.25F, .3F, 1.2F, .1F);
        box(p, "body", 0x6D1026, -.35F, 1.85F, -3.15F, .7F, .45F, .3F);
    }

    /**
     * Two small boxes on the head are drawn by render only while glow is positive, and only with
     * the eyes render type.
     */
    private static void makeEyes(List<Piece> p) {
        for (float x : new float[]{-2.5F, .9F})
            box(p, "head", 0xFFE46A, x, -4.62F, -4.91F, 1.6F, .78F, .2F);
    }

    /**
     * f selects the female palette and adds the hair and cape boxes. Colours written as plain
     * literals are shared by both variants.
     */
    private static void make(List<Piece> p, boolean f, boolean slim) {
        int primary = f ? 0x28ACEC : 0x151B24;
        int accent = f ? 0xFFE46A : 0xF3AE24;

        // Torso.
        box(p, "body", primary, -4.35F, -.1F, -2.35F, 8.7F, 12.35F, 4.7F);
        box(p, "body", accent, -4.65F, -.3F, -2.65F, 9.3F, 2.4F, 5.3F);
        // s mirrors each chest panel, its row details and its side strip to the left or right half
        // of the torso.
        for (int s : new int[]{-1, 1}) {
            float x = s < 0 ? -3.8F : .25F;
            box(p, "body", f ? 0x48C3F5 : accent, x, 2.2F, -2.7F, 3.55F, 2.3F, .55F);
            for (int row = 0; row < 3; row++)
                box(p, "body", f ? 0x198BC4 : 0xC88B20, s < 0 ? -2.9F : .2F,
                        5.0F + row * 1.8F, -2.57F, 2.7F, 1.55F, .35F);
            box(p, "body", f ? 0x117FB4 : 0x353D48, s < 0 ? -4.5F : 3.9F,
                    3.0F, -2.1F, .6F, 8.0F, 4.2F);
        }
        box(p, "body", accent, -3.6F, 10.5F, -2.7F, 7.2F, .65F, .5F);
        box(p, "body", f ? 0x126FA3 : 0x0C111B, -.16F, 4.1F, -2.94F, .32F, 6.25F, .16F);
        box(p, "body", f ? 0x78D7F8 : 0xE8C06A, -3.4F, 2.2F, -3.29F, 6.8F, .22F, .12F);
        box(p, "body", f ? 0x1888BF : 0x2B3442, -3.9F, 2.5F, 2.42F, 7.8F, .35F, .18F);
        for (float x : new float[]{-3.75F, 3.45F})
            box(p, "body", accent, x, 3.0F, 2.47F, .3F, 7.6F, .18F);
        box(p, "body", 0x875A19, -3.6F, 11.2F, -2.83F, 7.2F, .22F, .16F);

        // The arm box origin matches the parent arm cube. The right arm starts at -3, or -2 when
        // slim, and the left arm at -1; the width is 4, or 3 when slim.
        for (String bone : new String[]{"rightArm", "leftArm"}) {
            boolean right = bone.equals("rightArm");
            float x = right ? (slim ? -2 : -3) : -1.0F;
            float w = slim ? 3.0F : 4.0F;

            // Doble capa completa; los relieves preservan el volumen real.
            box(p, bone, f ? 0xF2F5EF : 0x121923, x - .35F, -2.35F, -2.35F, w + .7F, 12.7F, 4.7F);
            box(p, bone, 0x155E8D, x - .5F, 4.4F, -2.5F, w + 1.0F, 6.0F, 5.0F);
            box(p, bone, 0x2888BE, x - .52F, 4.4F, -2.65F, w + 1.04F, .65F, 5.3F);
            box(p, bone, 0x287FA9, x + .1F, 6.0F, -2.7F, w - .2F, 3.8F, .35F);
            box(p, bone, 0x103C63, x - .52F, 9.75F, -2.7F, w + 1.04F, .4F, 5.35F);
            box(p, bone, 0x63B8DC, x - .5F, 4.45F, -2.82F, w + 1.0F, .22F, .15F);
            // Three studs are spread across w - .4. For example, with w = 4 they start at x + .2,
            // x + 1.4 and x + 2.6.
            for (int i = 0; i < 3; i++)
                box(p, bone, 0x3F98C1, x + .2F + i * (w - .4F) / 3, 7.3F, -3.1F, .55F, .65F, .18F);
            box(p, bone, 0x0C3154, x + .1F, 6.3F, -3.11F, .2F, 3.1F, .12F);
        }

        for (String bone : new String[]{"rightLeg", "leftLeg"}) {
            box(p, bone, f ? 0xF3F4EF : 0x171D28, -2.35F, -.2F, -2.35F, 4.7F, 12.55F, 4.7F);
            box(p, bone, 0x175D8E, -2.48F, 4.6F, -2.5F, 4.96F, 7.85F, 5.0F);
            box(p, bone, 0x2888BA, -1.8F, 4.3F, -2.72F, 3.6F, 2.0F, .45F);
            box(p, bone, 0x103C63, -2.48F, 11.65F, -2.85F, 4.96F, .8F, 5.35F);
            box(p, bone, f ? 0xE5EAE8 : 0xBC2536, -.8F, 10.6F, -2.9F, 1.6F, .8F, .3F);
            box(p, bone, 0x123854, -2.48F, 11.9F, -2.92F, 4.96F, .35F, 5.5F);
            box(p, bone, 0x236B98, -2.25F, 9.9F, -3.2F, 4.5F, 1.55F, .4F);
            box(p, bone, 0x69B7D9, -1.9F, 10.0F, -3.32F, 3.8F, .2F, .12F);
            box(p, bone, 0x0C3154, -2.4F, 7.2F, 2.54F, 4.8F, 4.5F, .22F);
            for (int i = 0; i < 2; i++)
                box(p, bone, 0x3484B0, -1.55F, 7.1F + i * .75F, -2.91F, 3.1F, .18F, .16F);
        }

        // Mask and helmet trim.
        int mask = f ? 0x20ACEF : 0x172939;
        box(p, "head", mask, -4.3F, -5.8F, -4.35F, 8.6F, .65F, .4F);
        box(p, "head", mask, -.5F, -5.3F, -4.4F, 1.0F, 2.3F, .45F);
        for (float x : new float[]{-4.3F, 3.5F})
            box(p, "head", mask, x, -5.3F, -4.3F, .8F, 2.3F, .4F);
        box(p, "head", f ? 0x75D6F8 : 0x48677A, -4.15F, -5.72F, -4.83F, 8.3F, .18F, .1F);
        for (float x : new float[]{-4.42F, 4.15F})
            box(p, "head", f ? 0x177CAC : 0x101E2D, x, -5.5F, -4.0F, .27F, .6F, 8.35F);
        box(p, "head", f ? 0x1486B5 : 0x0C1724, -4.15F, -5.5F, 4.2F, 8.3F, .6F, .2F);
        box(p, "head", accent, -.2F, -5.1F, -4.91F, .4F, .6F, .12F);
        // The female variant adds hair and a cape; the male variant has neither.
        if (f) {
            // Hair: crown, back strands and side locks.
            box(p, "head", 0xFFF0A5, -4.3F, -8.55F, -4.1F, 8.6F, .8F, 8.5F);
            for (int i = 0; i < 4; i++)
                box(p, "head", i % 2 == 0 ? 0xE4D18E : 0xFFF2AC, -4.35F + i * 2.2F,
                        -7.8F, 3.8F, 2.05F, 10.5F, .85F);
            box(p, "head", 0xF8E99F, -4.6F, -7.8F, -3.8F, .7F, 8.8F, 7.5F);
            box(p, "head", 0xE4D18E, 3.9F, -7.8F, -3.8F, .7F, 8.8F, 7.5F);

            // Capa continua y centrada.
            box(p, "cape", 0xCBA632, -5.0F, -.1F, 0, 10, 19, .6F);
            for (float x : new float[]{-5.0F, -2.5F, 0, 2.5F})
                box(p, "cape", 0xF7D456, x, 0, -.1F, .35F, 18.7F, .8F);
            box(p, "cape", 0xFFDF5C, -5.0F, 18.3F, -.1F, 10, .7F, .8F);
        }
        box(p, "body", 0xFFDD64, -.9F, 1.3F, -3.4F, 1.8F, 1.8F, .4F);
        box(p, "body", 0xC21E3D, -.66F, 1.5F, -3.65F, 1.32F, 1.35F, .4F);
        box(p, "body", 0xF34A57, -.62F, 1.55F, -3.91F, .4F, 1.1F, .1F);
        box(p, "body", 0xFFCF4A, -.55F, 3.0F, -3.4F, 1.1F, .7F, .35F);
        box(p, "body", 0x841534, -.32F, 2.8F, -3.7F, .64F, .8F, .4F);
        box(p, "body", 0xF7E392, -.15F, .4F, -3.05F, .3F, .9F, .3F);
        box(p, "body", 0x6C102B, .43F, 1.7F, -4.03F, .2F, 1.1F, .13F);
        box(p, "body", 0xFF8091, -.41F, 1.55F, -4.03F, .25F, .32F, .12F);
        box(p, "body", 0xFFF0D0, -.43F, 1.55F, -4.17F, .12F, .16F, .12F);
        box(p, "body", 0xF5B945, -.86F, 1.35F, -3.92F, .15F, 1.65F, .13F);
    }

    /**
     * Any other name, including "cape", resolves to the body.
     */
    private ModelPart bone(String name) {
        PlayerModel<AbstractClientPlayer> m = getParentModel();
        return switch (name) {
            case "head" -> m.head;
            case "rightArm" -> m.rightArm;
            case "leftArm" -> m.leftArm;
            case "rightLeg" -> m.rightLeg;
            case "leftLeg" -> m.leftLeg;
            default -> m.body;
        };
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer p, float swing, float amount,
                       float partial, float age, float yaw, float pitch) {
        if (p.isInvisible() || p.isSpectator()) return;
        boolean active = AmuletVisual.active(p);
        // The suit is drawn only while the amulet is active. Otherwise the necklace alone is
        // drawn, and only when Curios reports one equipped.
        if (!active && !CuriosNecklaceCompat.equipped(p)) return;

        // The horizontal speed feeds the cape tilt in drawParts.
        float speed = (float) p.getDeltaMovement().horizontalDistance();
        drawParts(active
                ? (AmuletVisual.variant(p) == 1 ? female : male)
                : necklace,
                pose, buffers, light, null, age, speed, active ? AmuletStyleClient.color(p) : 0);

        // The glow is read only while the amulet is active; zero or less skips the eye overlay.
        float glow = active ? RayClient.glow(p) : 0F;
        if (glow > 0) {
            int rgb = AmuletPalette.eyeColor(AmuletStyleClient.color(p), glow);
            for (Piece piece : eyes) {
                pose.pushPose();
                bone("head").translateAndRotate(pose);
                // The eyes ignore the world light value and use a fixed packed light with the eyes
                // render type, tinted by the palette's eye colour for the current glow.
                piece.mesh.render(pose, buffers.getBuffer(RenderType.eyes(TEXTURE)),
                        15728880, OverlayTexture.NO_OVERLAY, rgb);
                pose.popPose();
            }
        }
    }

    /**
     * Draws the player's full suit variant filtered to one bone; hand uses it for a single arm.
     */
    private void draw(PoseStack pose, MultiBufferSource buffers, int light,
                      AbstractClientPlayer p, String onlyBone,
                      float age, float speed) {
        drawParts(AmuletVisual.variant(p) == 1 ? female : male, pose, buffers, light, onlyBone, age, speed,
                AmuletStyleClient.color(p));
    }

    /**
     * With onlyBone null every piece is drawn. Each piece is wrapped in push/pop so a bone or cape
     * transform never leaks into the next piece.
     */
    private void drawParts(List<Piece> source, PoseStack pose, MultiBufferSource buffers,
                           int light, String onlyBone, float age, float speed, int style) {
        for (Piece piece : source) {
            if (onlyBone != null && !piece.bone.equals(onlyBone)) continue;
            pose.pushPose();
            bone(piece.bone).translateAndRotate(pose);
            // The tilt is 12 degrees plus min(32, speed * 90) plus a sway of up to ±3. For
            // example, speed .2 gives 30 ± 3, while speed .5 gives 45, capped to 32, for 44 ± 3.
            if (piece.bone.equals("cape")) {
                pose.translate(0, 0, .21);
                pose.mulPose(Axis.XP.rotationDegrees(
                        12 + Math.min(32, speed * 90)
                                + (float) Math.sin(age * .12) * 3));
            }
            piece.mesh.render(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                    light, OverlayTexture.NO_OVERLAY,
                    AmuletPalette.tint(piece.color, style));
            pose.popPose();
        }
    }

    /**
     * Draws one suit arm, using tickCount as age and zero speed. Nothing is drawn for an invisible
     * player or when the amulet is inactive, so the necklace never appears here.
     */
    public void hand(PoseStack pose, MultiBufferSource buffers, int light,
                     AbstractClientPlayer p, boolean right) {
        if (AmuletVisual.active(p) && !p.isInvisible())
            draw(pose, buffers, light, p,
                    right ? "rightArm" : "leftArm", p.tickCount, 0);
    }
}
