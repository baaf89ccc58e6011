// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the off hand (slot 40).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND = 40;
    private final ItemStack[] items = new ItemStack[41];
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }
    /**
     * Any selected index is read as it is here, whereas Minecraft gives EMPTY when the selected
     * slot is outside the hotbar (0 to 8).
     */
    public ItemStack getSelected() { return items[selected]; }
    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < items.length; i++) items[i] = other.items[i].copy();
        selected = other.selected;
    }
}
