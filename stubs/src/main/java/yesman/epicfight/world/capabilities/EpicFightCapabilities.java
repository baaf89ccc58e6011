// Stand-in for Epic Fight's EpicFightCapabilities: the patch Epic Fight attaches to each player, found by its class.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {}

    /**
     * The entity's patch when it is of that type, else null. Players get one on first use (the client's own player a
     * LocalPlayerPatch); a client's copy of a player takes the server patch's entity state, as Epic Fight's sync does.
     */
    public static <T extends EntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch<?> patch = PATCHES.computeIfAbsent(entity, e -> e instanceof LocalPlayer local ? new LocalPlayerPatch(local)
                : e instanceof Player player ? new PlayerPatch<>(player) : null);
        MinecraftServer server = MinecraftServer.current();
        Entity source = server == null || !entity.level().isClientSide() ? null : server.getPlayerList().getPlayer(entity.getUUID());
        if (patch instanceof PlayerPatch<?> copy && source != null && getEntityPatch(source, PlayerPatch.class) instanceof PlayerPatch<?> original)
            copy.setEntityState(original.getEntityState());
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
