/*
 * Asks the Epic Fight mod, through reflection, whether a player is in a combat state, so callers
 * can hold off cosmetic actions. initialize resolves the classes and methods once, on the first
 * busy call, and busy invokes them for each player. Three static flags hold the outcome. Once
 * failed is set, busy answers true from then on. If the mod is absent, available stays false and
 * busy answers false.
 */
package dev.minetia.unheroex;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/** Optional, fail-closed Epic Fight action lookup. */
public final class EpicCompat {
    private static boolean initialized, available, failed;
    private static Class<?> patchClass;
    private static Method getPatch, getState, attacking, inaction, hurt, movementLocked;

    private static void initialize() {
        // The initialized flag is set before any lookup, so a lookup that failed is not retried.
        if (initialized) return;
        initialized = true;
        if (!ModList.get().isLoaded("epicfight")) return;
        try {
            patchClass = Class.forName("yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch");
            getPatch = Class.forName("yesman.epicfight.world.capabilities.EpicFightCapabilities")
                    .getMethod("getEntityPatch", Entity.class, Class.class);
            getState = patchClass.getMethod("getEntityState");
            Class<?> state = Class.forName("yesman.epicfight.api.animation.types.EntityState");
            attacking = state.getMethod("attacking");
            inaction = state.getMethod("inaction");
            hurt = state.getMethod("hurt");
            movementLocked = state.getMethod("movementLocked");
            available = true;
        } catch (ReflectiveOperationException | LinkageError error) {
            failure(error);
        }
    }

    public static void failure(Throwable error) {
        // Logs the warning only on the first failure and then latches failed, which makes every
        // later busy call return true.
        if (!failed) LogUtils.getLogger().warn(
                "UN HEROE X: Epic Fight bridge unavailable; cosmetic tosses are suspended "
                        + "to protect combat animations.", error);
        failed = true;
    }

    public static boolean busy(Player player) {
        initialize();
        // Fail-closed: once any reflective step has failed, the player is treated as busy.
        if (failed) return true;
        if (!available) return false;
        try {
            Object patch = getPatch.invoke(null, player, patchClass);
            // A player without a patch is in no Epic Fight state, so it is not busy.
            if (patch == null) return false;
            Object state = getState.invoke(patch);
            return (boolean) attacking.invoke(state)
                    || (boolean) inaction.invoke(state)
                    || (boolean) hurt.invoke(state)
                    || (boolean) movementLocked.invoke(state);
        } catch (ReflectiveOperationException | LinkageError error) {
            // An invocation error also latches failure, so this call and all later ones report
            // busy.
            failure(error);
            return true;
        }
    }
}
