// Stand-in for Minecraft's DataComponents.
package net.minecraft.core.component;

public final class DataComponents {
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>("enchantment_glint_override");

    private DataComponents() {}
}
