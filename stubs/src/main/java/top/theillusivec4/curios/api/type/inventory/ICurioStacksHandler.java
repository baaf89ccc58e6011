// Stand-in for Curios' ICurioStacksHandler: the stacks of one slot identifier.
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandler;

public interface ICurioStacksHandler {
    IItemHandler getStacks();
}
