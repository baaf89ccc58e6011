// Stand-in for Minecraft's AttributeMap: an entity's attribute values with their active modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Every value starts from the attribute's default and is never clamped, unlike Minecraft, where
 * each attribute instance keeps its own base value and ranged attributes clamp the result.
 */
public class AttributeMap {
    private final Map<Holder<Attribute>, Map<ResourceLocation, AttributeModifier>> modifiers = new HashMap<>();

    public void addModifier(Holder<Attribute> attribute, AttributeModifier modifier) {
        modifiers.computeIfAbsent(attribute, a -> new LinkedHashMap<>()).put(modifier.id(), modifier);
    }

    public void removeModifier(Holder<Attribute> attribute, ResourceLocation id) {
        Map<ResourceLocation, AttributeModifier> map = modifiers.get(attribute);
        if (map != null) map.remove(id);
    }

    public double getValue(Holder<Attribute> attribute) {
        double base = attribute.value().getDefaultValue();
        double value = base;
        Map<ResourceLocation, AttributeModifier> map = modifiers.getOrDefault(attribute, Map.of());
        for (AttributeModifier m : map.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        double total = value;
        for (AttributeModifier m : map.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += value * m.amount();
        for (AttributeModifier m : map.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1 + m.amount();
        return total;
    }

    public void copyFrom(AttributeMap other) {
        modifiers.clear();
        other.modifiers.forEach((k, v) -> modifiers.put(k, new LinkedHashMap<>(v)));
    }
}
