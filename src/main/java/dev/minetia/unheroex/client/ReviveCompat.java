package dev.minetia.unheroex.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Optional PlayerRevive bridge via reflection. Without the mod nobody counts as
 * incapacitated; if the mod is present but the link fails, the failure is logged
 * once and every player is treated as incapacitated.
 */
public final class ReviveCompat {
    private static boolean initialized;
    private static boolean present;
    private static boolean failed;
    private static Method bleeding;

    /**
     * Lookup is resolved once, on the first call; a failed lookup leaves failed set for good.
     */
    public static boolean incapacitated(Player player) {
        if (!initialized) {
            initialized = true;
            present = ModList.get().isLoaded("playerrevive");
            if (present) {
                try {
                    Class<?> server = Class.forName("team.creative.playerrevive.server.PlayerReviveServer");
                    bleeding = server.getMethod("isBleeding", Player.class);
                } catch (ReflectiveOperationException | LinkageError e) {
                    fail(e);
                }
            }
        }
        if (!present) return false;
        if (failed) return true;
        try {
            // Static call with a null receiver; a null result throws on unboxing, which lands in
            // the catch and marks the bridge failed.
            return (Boolean)bleeding.invoke(null, player);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            fail(e);
            return true;
        }
    }

    private static void fail(Throwable error) {
        // Logs only the first failure; later failures just keep returning true.
        if (!failed) LogUtils.getLogger().warn(
                "UN HEROE X: PlayerRevive bridge unavailable; custom flight yields to vanilla movement and other poses.", error);
        failed = true;
    }
}
