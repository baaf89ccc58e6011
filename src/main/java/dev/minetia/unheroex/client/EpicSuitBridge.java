/*
 * Adds the Mode X suit as a decoration overlay on a player's Epic Fight patch while Mode X is
 * active, and removes it when Mode X turns off. update resolves all handles by reflection on its
 * first call. The overlay is a dynamic proxy for the DecorationOverlay interface, cached per
 * player together with a weak reference to the patch it was added to, and a new proxy is built
 * when the patch changes. nativePose reports whether the patch is in Epic Fight mode. Any failure
 * sets failed, logs a warning and stops later updates.
 */
package dev.minetia.unheroex.client;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.joml.Vector4f;
import org.slf4j.LoggerFactory;

/** Adds the Mode X suit as an Epic Fight decoration overlay on player patches. */
public final class EpicSuitBridge {
    /**
     * The patch is held weakly, so a replaced patch makes the cached entry stale.
     */
    private record Cached(WeakReference<Object> patch, Object overlay) {}
    /**
     * Weak keys let the cache entry go away with the player.
     */
    private static final WeakHashMap<Player, Cached> PATCHES = new WeakHashMap<>();
    private static boolean initialized;
    private static boolean failed;
    private static Method getPatch;
    private static Method decorations;
    private static Method add;
    private static Method remove;
    private static Method epicMode;
    private static Class<?> patchType;
    private static Class<?> overlayType;
    private static Object id;

    public static boolean nativePose(Player player) {
        // Returns false until update has resolved the handles, and also after a failure or for the
        // preview player.
        if (!initialized || failed || player.getUUID().equals(ModeXClient.previewPlayer)) return false;
        try {
            Object patch = getPatch.invoke(null, player, patchType);
            return patch != null && (Boolean) epicMode.invoke(patch);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    public static void update(Player player) {
        // Also skipped when Epic Fight is not loaded, so Class.forName is never reached.
        if (failed || !ModList.get().isLoaded("epicfight")) return;
        try {
            if (!initialized) {
                patchType = Class.forName("yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch");
                epicMode = patchType.getMethod("isEpicFightMode");
                getPatch = Class.forName("yesman.epicfight.world.capabilities.EpicFightCapabilities")
                        .getMethod("getEntityPatch", Entity.class, Class.class);
                decorations = patchType.getMethod("getEntityDecorations");
                Class<?> provider = Class.forName("yesman.epicfight.api.event.IdentifierProvider");
                id = provider.getMethod("constant", String.class).invoke(null, "unheroex:mode_x_suit");
                overlayType = Class.forName(
                        "yesman.epicfight.world.capabilities.entitypatch.EntityDecorations$DecorationOverlay");
                Class<?> deco = Class.forName("yesman.epicfight.world.capabilities.entitypatch.EntityDecorations");
                add = deco.getMethod("addDecorationOverlay", provider, overlayType);
                remove = deco.getMethod("removeDecorationOverlay", provider);
                initialized = true;
            }
            Object patch = getPatch.invoke(null, player, patchType);
            if (patch == null) return;
            if (!ModeXClient.active(player)) {
                // Removal only happens when this cache held an entry for the player.
                if (PATCHES.remove(player) != null) remove.invoke(decorations.invoke(patch), id);
                return;
            }
            Cached cached = PATCHES.get(player);
            // Same patch: the cached overlay is added again under the constant id without building
            // a new proxy.
            if (cached != null && cached.patch().get() == patch) {
                add.invoke(decorations.invoke(patch), id, cached.overlay());
                return;
            }
            // The proxy reaches the player only through this weak reference, so it alone does not
            // keep the player reachable.
            WeakReference<Player> ref = new WeakReference<>(player);
            Object overlay = Proxy.newProxyInstance(overlayType.getClassLoader(), new Class[]{overlayType}, (proxy, method, args) -> switch (method.getName()) {
                // Checked on every render, so the suit hides as soon as the player goes invisible
                // or leaves Mode X.
                case "shouldRender" -> ref.get() != null && !ref.get().isInvisible() && ModeXClient.active(ref.get());
                case "getRenderType" -> RenderType.armorCutoutNoCull(ref.get() == null ? ModeXSuit.TEXTURE
                        : epicTexture(ref.get()));
                case "color" -> new Vector4f(1.0F, 1.0F, 1.0F, 1.0F);
                // Identity-based hashCode and equals keep each proxy distinct.
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                // EpicSecondLayer matches this exact text to recognise the suit overlay.
                case "toString" -> "UN HEROE X suit overlay";
                // Any other interface method throws.
                default -> throw new UnsupportedOperationException(method.getName());
            });
            add.invoke(decorations.invoke(patch), id, overlay);
            PATCHES.put(player, new Cached(new WeakReference<>(patch), overlay));
        } catch (ReflectiveOperationException | LinkageError e) {
            failed = true;
            LoggerFactory.getLogger("UN HEROE X").warn("Epic Fight suit bridge unavailable for this version", e);
        }
    }

    private static ResourceLocation epicTexture(Player player) {
        return ModeXClient.epicSuitTexture(player);
    }

    /**
     * Only forgets cached proxies; overlays already added to patches stay until removed by update.
     */
    public static void clear() {
        PATCHES.clear();
    }
}
