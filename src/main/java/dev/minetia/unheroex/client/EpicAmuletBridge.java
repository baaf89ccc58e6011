/*
 * Draws the amulet suit on a player through Epic Fight's skinned-mesh API, reached only by
 * reflection so this class links without those classes. initialize resolves the transformer and
 * methods once. render bakes vanilla humanoid models from AmuletSuit into native meshes, caches
 * them by integer key, checks joint counts against the supplied matrices, and draws each tinted
 * mesh plus an optional emissive eye layer. Any reflective, linkage or runtime failure sets the
 * failed flag, releases the cached meshes and switches this path off; nothing here resets the
 * flag. updateWorld drops cached meshes and EpicSuitBridge state when the world object changes.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.minetia.unheroex.AmuletPalette;
import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.CuriosNecklaceCompat;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renderiza las piezas del amuleto como mallas nativas de Epic Fight, obtenidas por
 * reflexion y guardadas en cache hasta que cambia el mundo.
 */
public final class EpicAmuletBridge {
    /**
     * A baked native mesh object and the palette color it is tinted from.
     */
    private record Mesh(Object value, int color) {}

    /**
     * Body keys are variant*2, plus 1 if slim, plus 4 in first person; for example, variant 1,
     * slim, third person gives 3. Collar-only uses 8, and eyes use 16 or 17. Every value holds
     * native meshes that only release frees.
     */
    private static final Map<Integer, List<Mesh>> CACHE = new HashMap<>();
    private static Method bake;
    private static Method draw;
    private static Method armature;
    private static Method destroy;
    private static Method maxJoints;
    private static Object transformer;
    private static Object world;
    /**
     * Once true, render and nativeThirdPersonPose stop using this path.
     */
    private static boolean failed;

    /**
     * True only while the bridge has not failed, the config option is on and
     * EpicSuitBridge.nativePose agrees.
     */
    public static boolean nativeThirdPersonPose(AbstractClientPlayer player) {
        return !failed && CompatibilityConfig.EPIC_AMULET_SUIT.get() && EpicSuitBridge.nativePose(player);
    }

    private static void initialize() throws ReflectiveOperationException {
        // transformer is assigned last, so a non-null value means every reflected method resolved.
        if (transformer != null) return;
        Class<?> type = Class.forName("yesman.epicfight.api.client.model.transformer.VanillaModelTransformer");
        Object instance = type.getConstructor().newInstance();
        bake = type.getMethod("transformArmorModel", HumanoidModel.class);
        Class<?> mesh = Class.forName("yesman.epicfight.api.client.model.SkinnedMesh");
        Class<?> skeleton = Class.forName("yesman.epicfight.api.model.Armature");
        // Gets the OpenMatrix4f[] class from a zero-length array so the draw signature can be
        // looked up.
        Class<?> matrices = Array.newInstance(Class.forName("yesman.epicfight.api.utils.math.OpenMatrix4f"), 0).getClass();
        draw = mesh.getMethod("draw", PoseStack.class, MultiBufferSource.class, RenderType.class, int.class,
                float.class, float.class, float.class, float.class, int.class, skeleton, matrices);
        destroy = mesh.getMethod("destroy");
        maxJoints = mesh.getMethod("getMaxJointCount");
        armature = Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch").getMethod("getArmature");
        transformer = instance;
    }

    public static void render(Object patch, LivingEntity entity, Object matrices, MultiBufferSource buffers,
            PoseStack pose, int light, float partial, boolean firstPerson) {
        // Skips invisible players, spectators and the preview player.
        if (failed || !CompatibilityConfig.EPIC_AMULET_SUIT.get()
                || !(entity instanceof AbstractClientPlayer player) || player.isInvisible()
                || player.isSpectator() || player.getUUID().equals(ModeXClient.previewPlayer)) return;
        try {
            // Without an active amulet, only the collar is drawn, and only in third person while
            // CuriosNecklaceCompat.equipped is true.
            boolean collarOnly = !AmuletVisual.active(player);
            if (collarOnly && (firstPerson || !CuriosNecklaceCompat.equipped(player))) return;
            initialize();
            boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
            int variant = AmuletVisual.variant(player);
            int key = collarOnly ? 8 : (variant * 2 + (slim ? 1 : 0)) + (firstPerson ? 4 : 0);
            List<Mesh> meshes = CACHE.get(key);
            if (meshes == null) {
                meshes = new ArrayList<>();
                // If baking fails partway, the meshes already built are destroyed before
                // rethrowing, because they are not yet in CACHE for clear to reach.
                try {
                    for (var piece : AmuletSuit.nativeModels(variant == 1, slim, firstPerson, collarOnly))
                        meshes.add(new Mesh(bake.invoke(transformer, piece.model()), piece.color()));
                } catch (ReflectiveOperationException | RuntimeException error) {
                    release(meshes);
                    throw error;
                }
                CACHE.put(key, meshes);
            }

            Object skeleton = armature.invoke(patch);
            // A mesh needing more joints than the matrix array holds throws, and the outer catch
            // then switches the bridge off.
            int count = Array.getLength(matrices);
            for (Mesh mesh : meshes)
                if ((int) maxJoints.invoke(mesh.value) > count) throw new IllegalStateException(
                        "Amulet mesh requires a different Epic Fight armature");

            RenderType type = RenderType.entityCutoutNoCull(AmuletSuit.TEXTURE);
            // OverlayTexture.v(true) picks the hurt-tint row while the player is hurt or dying.
            int overlay = OverlayTexture.pack(0, OverlayTexture.v(player.hurtTime > 0 || player.deathTime > 0));
            for (Mesh mesh : meshes) {
                // Collar-only pieces use style 0 in place of the player's chosen color.
                int rgb = AmuletPalette.tint(mesh.color, collarOnly ? 0 : AmuletStyleClient.color(player));
                // Byte channels become 0..1 floats; for example, 0x80 gives about 0.502.
                draw.invoke(mesh.value, pose, buffers, type, light, ((rgb >> 16) & 255) / 255.0F,
                        ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F, 1.0F, overlay, skeleton, matrices);
            }
            // Eyes glow only in third person with the full suit, scaled by RayClient.glow.
            float glow = firstPerson || collarOnly ? 0.0F : RayClient.glow(player);
            if (glow > 0.0F) {
                // Eye meshes vary only by arm width, hence keys 16 and 17.
                int eyeKey = 16 + (slim ? 1 : 0);
                List<Mesh> eyeMeshes = CACHE.get(eyeKey);
                if (eyeMeshes == null) {
                    eyeMeshes = new ArrayList<>();
                    try {
                        for (var piece : AmuletSuit.nativeEyeModels(slim))
                            eyeMeshes.add(new Mesh(bake.invoke(transformer, piece.model()), piece.color()));
                    } catch (ReflectiveOperationException | RuntimeException error) {
                        release(eyeMeshes);
                        throw error;
                    }
                    CACHE.put(eyeKey, eyeMeshes);
                }
                int eyeColor = AmuletPalette.energyColor(AmuletStyleClient.color(player));
                // Drawn at full-bright light, with glow scaling the color channels while alpha
                // stays 1.
                for (Mesh mesh : eyeMeshes)
                    draw.invoke(mesh.value, pose, buffers, RenderType.eyes(AmuletSuit.TEXTURE), 0x00F000F0,
                            ((eyeColor >> 16) & 255) / 255.0F * glow, ((eyeColor >> 8) & 255) / 255.0F * glow,
                            (eyeColor & 255) / 255.0F * glow, 1.0F, OverlayTexture.NO_OVERLAY, skeleton, matrices);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            // Catches missing classes as LinkageError too, and frees every cached mesh.
            failed = true;
            clear();
            LogUtils.getLogger().warn("UN HEROE X: native Epic Fight amulet renderer unavailable", error);
        }
    }

    public static void clear() {
        for (List<Mesh> meshes : CACHE.values()) release(meshes);
        CACHE.clear();
    }

    /**
     * Compares by identity, so any new world object clears the caches.
     */
    public static void updateWorld(Object currentWorld) {
        if (world != currentWorld) {
            clear();
            EpicSuitBridge.clear();
            world = currentWorld;
        }
    }

    private static void release(List<Mesh> meshes) {
        // destroy is null only before initialize resolves it, and no native meshes exist before
        // that.
        if (destroy == null) return;
        // Ignores a failure to destroy one mesh so the rest are still released.
        for (Mesh mesh : meshes) try {
            destroy.invoke(mesh.value);
        } catch (ReflectiveOperationException ignored) {}
    }
}
