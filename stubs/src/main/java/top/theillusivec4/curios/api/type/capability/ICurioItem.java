// Stand-in for Curios' ICurioItem: the curio behaviour registered for an item; it decides which slots accept it.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default boolean hasCurioCapability(ItemStack stack) { return true; }
    default boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }
}
