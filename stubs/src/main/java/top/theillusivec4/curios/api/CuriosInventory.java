// Part of the Curios stand-in: a player's curio inventory, holding the one active "necklace" slot.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

final class CuriosInventory implements ICuriosItemHandler {
    private final Map<String, Slots> slots;

    /**
     * Holds only one fixed "necklace" slot of size one, whereas Curios builds its slot types and
     * counts from its slot configuration.
     */
    CuriosInventory(LivingEntity entity) { slots = Map.of("necklace", new Slots(entity, "necklace", 1)); }

    @Override public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(slots.get(identifier)); }

    @Override public boolean isSlotActive(String identifier, int index) {
        Slots found = slots.get(identifier);
        return found != null && index >= 0 && index < found.getSlots();
    }

    void copyFrom(CuriosInventory other) {
        for (Map.Entry<String, Slots> e : slots.entrySet())
            for (int i = 0; i < e.getValue().stacks.length; i++) e.getValue().stacks[i] = other.slots.get(e.getKey()).stacks[i].copy();
    }

    /** The stacks of one slot type; a stack goes in only when its registered curio item accepts the slot. */
    private static final class Slots implements ICurioStacksHandler, IItemHandler {
        private final LivingEntity entity;
        private final String identifier;
        private final ItemStack[] stacks;

        Slots(LivingEntity entity, String identifier, int size) {
            this.entity = entity;
            this.identifier = identifier;
            stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override public IItemHandler getStacks() { return this; }
        @Override public int getSlots() { return stacks.length; }
        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
        @Override public int getSlotLimit(int slot) { return 1; }

        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return CuriosApi.getCurio(stack).map(c -> c.canEquip(new SlotContext(identifier, entity, slot), stack)).orElse(false);
        }

        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !stacks[slot].isEmpty() || !isItemValid(slot, stack)) return stack;
            int moved = Math.min(getSlotLimit(slot), stack.getCount());
            if (!simulate) stacks[slot] = stack.copyWithCount(moved);
            return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
        }

        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack held = stacks[slot];
            if (held.isEmpty() || amount <= 0) return ItemStack.EMPTY;
            int moved = Math.min(amount, held.getCount());
            if (!simulate) stacks[slot] = moved == held.getCount() ? ItemStack.EMPTY : held.copyWithCount(held.getCount() - moved);
            return held.copyWithCount(moved);
        }
    }
}
