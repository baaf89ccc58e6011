// Stand-in for PlayerRevive's PlayerReviveServer: which players are bleeding out (downed, waiting for a revive).
package team.creative.playerrevive.server;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class PlayerReviveServer {
    /** By player UUID, so the server's player and every client's copy of it agree, as PlayerRevive's sync makes them. */
    private static final Set<UUID> BLEEDING = new HashSet<>();

    private PlayerReviveServer() {}

    public static boolean isBleeding(Player player) { return BLEEDING.contains(player.getUUID()); }

    public static void setBleeding(Player player, boolean bleeding) {
        if (bleeding) BLEEDING.add(player.getUUID());
        else BLEEDING.remove(player.getUUID());
    }
}
