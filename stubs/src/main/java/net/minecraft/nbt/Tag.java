// Stand-in for Minecraft's NBT Tag: the values a CompoundTag holds.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
