/*
 * Asks the optional Player Animator mod, through reflection, whether a player has an active
 * animation, so this code runs with or without that mod. The first call checks the mod list and
 * resolves two methods into static fields; later calls just invoke them. The result is false
 * without the mod, and true from the first failure onward, with a single warning logged.
 */
package dev.minetia.unheroex.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.fml.ModList;

public final class OtherAnimationCompat {
    private static boolean initialized;
    private static boolean present;
    private static boolean failed;
    private static Method stack;
    private static Method active;

    public static boolean active(AbstractClientPlayer player) {
        if (!initialized) {
            initialized = true;
            present = ModList.get().isLoaded("playeranimator");
            if (present) {
                try {
                    stack = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess")
                            .getMethod("getPlayerAnimLayer", AbstractClientPlayer.class);
                    active = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack").getMethod("isActive");
                } catch (ReflectiveOperationException | LinkageError reason) {
                    fail(reason);
                }
            }
        }
        if (!present) {
            return false;
        }
        // A broken bridge reports true, so callers treat the player as animated by something else.
        if (failed) {
            return true;
        }
        try {
            return (boolean) active.invoke(stack.invoke(null, player));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException reason) {
            fail(reason);
            return true;
        }
    }

    /**
     * Warns only on the first failure; later ones only keep failed set.
     */
    private static void fail(Throwable reason) {
        if (!failed) {
            LogUtils.getLogger().warn(
                    "UN HEROE X: Player Animator bridge unavailable; flight posture yields to other animations.",
                    reason);
        }
        failed = true;
    }
}
