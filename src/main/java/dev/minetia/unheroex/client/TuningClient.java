/*
 * Caches the latest effective power profile per player from Effective packets. The map has weak
 * keys, so an entry goes away once its Player object is collected. speed() falls back to the
 * configured maximum flight speed when no profile has arrived. The two screen methods just open
 * the editor or the personal visual screen.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.AmuletSettings;
import dev.minetia.unheroex.PowerProfile;
import dev.minetia.unheroex.TuningPackets;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Client cache of each player's last effective power profile. */
public final class TuningClient {
    private static final Map<Player, PowerProfile> PROFILES = new WeakHashMap<>();

    public static void accept(TuningPackets.Effective value) {
        Minecraft mc = Minecraft.getInstance();
        // Packets for ids that are unknown in the current level, or that belong to a non-player,
        // are dropped.
        if (mc.level != null && mc.level.getEntity(value.entityId()) instanceof Player p) {
            PROFILES.put(p, value.profile());
        }
    }

    public static double speed(Player player) {
        PowerProfile profile = PROFILES.get(player);
        return profile == null ? AmuletSettings.MAX_FLIGHT_SPEED.get() : profile.flight();
    }

    public static void open(TuningPackets.Open value) {
        Minecraft.getInstance().setScreen(new ServerTuningScreen(value));
    }

    public static void personal() {
        Minecraft.getInstance().setScreen(new PersonalVisualScreen());
    }
}
