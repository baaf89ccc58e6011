/*
 * Draws the Mode X suit pieces as Epic Fight skinned meshes that follow the player's armature
 * matrices. The pieces from ModeXNativeSuit are baked into meshes once for each combination of
 * slim skin and first-person view, then cached. Each frame every mesh is drawn tinted by its piece
 * color. Any failure sets failed, destroys the cached meshes and logs a warning. updateWorld
 * clears the cache and resets failed when the world object changes, which allows a fresh attempt.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.minetia.unheroex.CompatibilityConfig;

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

/** Renders the Mode X details through Epic Fight's skinned meshes. */
public final class EpicModeXSuitBridge {
    /**
     * A baked mesh with its packed 0xRRGGBB tint.
     */
    private record Mesh(Object value, int color) {}

    /**
     * Keyed 0 to 3 by slim skin and first-person flags.
     */
    private static final Map<Integer, List<Mesh>> CACHE = new HashMap<>();
    private static Method bake;
    private static Method draw;
    private static Method armature;
    private static Method destroy;
    private static Method maxJoints;
    private static Object transformer;
    private static Object world;
    private static boolean failed;

    private EpicModeXSuitBridge() {}

    /**
     * A non-null transformer marks the handles as already resolved.
     */
    private static void initialize() throws ReflectiveOperationException {
        if (transformer != null) return;
        Class<?> type = Class.forName("yesman.epicfight.api.client.model.transformer.VanillaModelTransformer");
        transformer = type.getConstructor().newInstance();
        bake = type.getMethod("transformArmorModel", HumanoidModel.class);
        Class<?> mesh = Class.forName("yesman.epicfight.api.client.model.SkinnedMesh");
        Class<?> skeleton = Class.forName("yesman.epicfight.api.model.Armature");
        // An empty OpenMatrix4f array is built only to get the array class, so the draw signature
        // can be looked up.
        Class<?> matrices = Array.newInstance(Class.forName("yesman.epicfight.api.utils.math.OpenMatrix4f"), 0).getClass();
        draw = mesh.getMethod("draw", PoseStack.class, MultiBufferSource.class, RenderType.class, int.class, float.class, float.class, float.class, float.class, int.class, skeleton, matrices);
        destroy = mesh.getMethod("destroy");
        maxJoints = mesh.getMethod("getMaxJointCount");
        armature = Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch").getMethod("getArmature");
    }

    public static void render(Object patch, LivingEntity entity, Object matrices, MultiBufferSource buffers, PoseStack pose, int light, boolean firstPerson) {
        // Skipped when disabled in config, invisible, spectating, not in Mode X, or when the
        // player is the preview player.
        if (failed || !CompatibilityConfig.EPIC_AMULET_SUIT.get() || !(entity instanceof AbstractClientPlayer player)
                || player.isInvisible() || player.isSpectator() || !ModeXClient.active(player)
                || player.getUUID().equals(ModeXClient.previewPlayer)) return;
        try {
            initialize();
            boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
            // Slim adds 1 and first person adds 2, so a slim first-person player uses key 3.
            int key = (slim ? 1 : 0) + (firstPerson ? 2 : 0);
            List<Mesh> meshes = CACHE.get(key);
            if (meshes == null) {
                meshes = new ArrayList<>();
                try {
                    for (AmuletSuit.NativePiece piece : ModeXNativeSuit.models(slim, firstPerson)) {
                        meshes.add(new Mesh(bake.invoke(transformer, piece.model()), piece.color()));
                    }
                } catch (ReflectiveOperationException | RuntimeException error) {
                    // Destroys the meshes baked so far before rethrowing, so a half-built list
                    // never enters the cache.
                    release(meshes);
                    throw error;
                }
                CACHE.put(key, meshes);
            }
            Object skeleton = armature.invoke(patch);
            int count = Array.getLength(matrices);
            // Every mesh needs no more joints than the pose supplies. Otherwise the thrown
            // exception is caught below and disables this bridge.
            for (Mesh mesh : meshes) if ((Integer) maxJoints.invoke(mesh.value) > count) {
                throw new IllegalStateException("Mode X details require a different Epic Fight armature");
            }
            // Selects the red damage overlay row while the player is hurt or dying.
            int overlay = OverlayTexture.pack(0, OverlayTexture.v(player.hurtTime > 0 || player.deathTime > 0));
            RenderType type = RenderType.entityCutoutNoCull(AmuletSuit.TEXTURE);
            for (Mesh mesh : meshes) {
                int rgb = mesh.color;
                // Unpacks the tint into 0 to 1 floats, so 0xFF8000 gives 1.0, about 0.502, and
                // 0.0, with alpha fixed at 1.
                draw.invoke(mesh.value, pose, buffers, type, light, (rgb >> 16 & 255) / 255.0F,
                        (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F, 1.0F, overlay, skeleton, matrices);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            failed = true;
            clear();
            LogUtils.getLogger().warn("UN HEROE X: native Epic Fight Mode X details unavailable", error);
        }
    }

    /**
     * Destroys every cached mesh before forgetting it.
     */
    public static void clear() {
        for (List<Mesh> meshes : CACHE.values()) release(meshes);
        CACHE.clear();
    }

    /**
     * Compares by reference, so only a different world object triggers a reset.
     */
    public static void updateWorld(Object currentWorld) {
        if (world != currentWorld) {
            clear();
            world = currentWorld;
            failed = false;
        }
    }

    private static void release(List<Mesh> meshes) {
        // Before initialize has resolved destroy there is nothing to release. A mesh that fails to
        // destroy does not stop the rest.
        if (destroy == null) return;
        for (Mesh mesh : meshes) try {
            destroy.invoke(mesh.value);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
