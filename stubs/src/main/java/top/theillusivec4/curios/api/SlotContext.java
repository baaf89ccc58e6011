// Stand-in for Curios' SlotContext: which curio slot (identifier and index) of which entity is asked about.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {}
