/*
 * Adds optional Curios support through reflection, so the mod runs without Curios installed. At
 * setup, a proxy ICurioItem is registered for the amulet that accepts only the necklace slot, and
 * the Curios methods are looked up and cached. equipped checks the active necklace slots for the
 * amulet, and equip moves one amulet into the first empty active slot. Any reflective failure is
 * logged once and sets failed, after which available() returns false and every query returns
 * false.
 */
package dev.minetia.unheroex;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.items.IItemHandler;

public final class CuriosNecklaceCompat {
    /**
     * initialized stops the method lookup from repeating. failed is never reset, so one error
     * disables the integration for the rest of the session.
     */
    private static boolean initialized;
    private static boolean failed;
    private static Method inventory;
    private static Method handler;
    private static Method stacks;
    private static Method active;

    /**
     * tick records the player's tickCount when the lookup was made.
     */
    private record Cached(int tick, boolean equipped) {}

    /**
     * As a WeakHashMap, the cache does not keep player objects alive once nothing else refers to
     * them.
     */
    private static final Map<Player, Cached> CLIENT_CACHE = new WeakHashMap<>();

    public static boolean available() {
        return ModList.get().isLoaded("curios") && !failed;
    }

    public static void setup(FMLCommonSetupEvent event) {
        if (!available()) return;
        // enqueueWork runs the registration on the main thread after parallel setup. An exception
        // here goes to fail instead of stopping setup.
        event.enqueueWork(() -> {
            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                Class<?> type = Class.forName("top.theillusivec4.curios.api.type.capability.ICurioItem");
                // Implements ICurioItem reflectively so Curios stays an optional dependency.
                InvocationHandler callback = (proxy, method, args) -> {
                    // The proxy reports a curio capability and allows equipping only when the slot
                    // context's identifier() returns "necklace".
                    if (method.getName().equals("hasCurioCapability")) return true;
                    if (method.getName().equals("canEquip")) {
                        Object ctx = args[0];
                        return "necklace".equals(ctx.getClass().getMethod("identifier").invoke(ctx));
                    }
                    if (method.getName().equals("toString")) return "UN HEROE X necklace";
                    // hashCode and equals use identity so the proxy behaves consistently as a map
                    // key.
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    // Default interface methods run their own bodies, with an empty array when the
                    // call had no arguments. Any other abstract method throws
                    // UnsupportedOperationException.
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
                    throw new UnsupportedOperationException(method.getName());
                };
                Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, callback);
                api.getMethod("registerCurio", Item.class, type).invoke(null, UnHeroeX.AMULET.get(), proxy);
                // initialize runs only after registerCurio succeeds, and a throw at either point
                // goes to fail.
                initialize();
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                fail(e);
            }
        });
    }

    /**
     * inventory() also calls initialize, so the methods are looked up on first use if setup did
     * not reach this point.
     */
    private static void initialize() throws ReflectiveOperationException {
        if (initialized) return;
        inventory = Class.forName("top.theillusivec4.curios.api.CuriosApi").getMethod("getCuriosInventory", LivingEntity.class);
        Class<?> inv = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
        handler = inv.getMethod("getStacksHandler", String.class);
        active = inv.getMethod("isSlotActive", String.class, int.class);
        stacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler").getMethod("getStacks");
        initialized = true;
    }

    private static Object inventory(Player player) throws ReflectiveOperationException {
        initialize();
        @SuppressWarnings("unchecked") Optional<Object> found = (Optional<Object>) inventory.invoke(null, player);
        // An empty Optional from getCuriosInventory becomes null, and callers return false.
        return found.orElse(null);
    }

    private static IItemHandler necklace(Object inv) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked") Optional<Object> found = (Optional<Object>) handler.invoke(inv, "necklace");
        // null means the player has no necklace slot type, and callers treat that as not equipped.
        return found.isPresent() ? (IItemHandler) stacks.invoke(found.get()) : null;
    }

    public static boolean equipped(Player player) {
        // The server always queries Curios directly.
        if (!player.level().isClientSide()) return equippedNow(player);
        // On the client the result is reused for a few ticks to avoid repeated reflective lookups.
        Cached cached = CLIENT_CACHE.get(player);
        // The cache holds while tickCount is between cached.tick and cached.tick + 4. A lookup at
        // tick 100 is reused through tick 104 and refreshed at 105. A tickCount lower than the
        // stored tick also forces a refresh.
        if (cached != null && player.tickCount >= cached.tick && player.tickCount - cached.tick < 5) {
            return cached.equipped;
        }
        boolean result = equippedNow(player);
        CLIENT_CACHE.put(player, new Cached(player.tickCount, result));
        return result;
    }

    private static boolean equippedNow(Player player) {
        if (!available()) return false;
        try {
            Object inv = inventory(player);
            if (inv == null) return false;
            IItemHandler items = necklace(inv);
            if (items == null) return false;
            for (int i = 0; i < items.getSlots(); i++) {
                // A slot counts only if it is active and holds the amulet, and the first such slot
                // returns true.
                if ((boolean) active.invoke(inv, "necklace", i) && items.getStackInSlot(i).is(UnHeroeX.AMULET.get())) return true;
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            fail(e);
        }
        return false;
    }

    public static boolean equip(Player player, ItemStack held) {
        if (!available()) return false;
        try {
            Object inv = inventory(player);
            if (inv == null) return false;
            IItemHandler items = necklace(inv);
            if (items == null) return false;
            for (int i = 0; i < items.getSlots(); i++) {
                // A simulated insert first checks that the empty active slot would take one
                // amulet. The real insert follows, and held shrinks by one only when the real
                // insert leaves nothing over.
                if ((boolean) active.invoke(inv, "necklace", i) && items.getStackInSlot(i).isEmpty() && items.insertItem(i, held.copyWithCount(1), true).isEmpty()) {
                    ItemStack left = items.insertItem(i, held.copyWithCount(1), false);
                    if (left.isEmpty()) {
                        held.shrink(1);
                        return true;
                    }
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            fail(e);
        }
        return false;
    }

    private static void fail(Throwable error) {
        // The warning is logged only on the first failure; later failures only keep the flag set.
        if (!failed) LogUtils.getLogger().warn("UN HEROE X: Curios necklace integration unavailable", error);
        failed = true;
    }
}
