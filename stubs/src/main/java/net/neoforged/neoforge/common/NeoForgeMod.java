// Stand-in for NeoForge's NeoForgeMod: the creative-flight attribute (positive value lets a player fly).
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class NeoForgeMod {
    public static final Holder<Attribute> CREATIVE_FLIGHT = BuiltInRegistries.ATTRIBUTE.register(
            ResourceLocation.fromNamespaceAndPath("neoforge", "creative_flight"), new Attribute("neoforge.creative_flight", 0.0));

    private NeoForgeMod() {}
}
