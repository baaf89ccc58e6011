// Stand-in for Curios' CuriosApi: curio items registered per item, and each player's curio inventory (one "necklace" slot).
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static void registerCurio(Item item, ICurioItem curio) { CURIOS.put(item, curio); }

    /** The curio behaviour of a stack, when its item was registered as one. */
    static Optional<ICurioItem> getCurio(ItemStack stack) {
        ICurioItem curio = CURIOS.get(stack.getItem());
        return curio != null && curio.hasCurioCapability(stack) ? Optional.of(curio) : Optional.empty();
    }

    /** Players have a curio inventory; a client's copy of a player shows what the server holds, as Curios' sync does. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        CuriosInventory inventory = INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
        MinecraftServer server = MinecraftServer.current();
        ServerPlayer source = server == null || !entity.level().isClientSide() ? null : server.getPlayerList().getPlayer(entity.getUUID());
        if (source != null) inventory.copyFrom(INVENTORIES.computeIfAbsent(source, CuriosInventory::new));
        return Optional.of(inventory);
    }
}
