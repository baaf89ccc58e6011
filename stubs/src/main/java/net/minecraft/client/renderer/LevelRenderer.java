// Stand-in for Minecraft's LevelRenderer: only its light lookup (full sky light above the flat ground, none below).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    private LevelRenderer() {}

    public static int getLightColor(Level level, BlockPos pos) {
        int sky = pos.y() >= level.groundHeight() ? 15 : 0;
        return sky << 20;
    }
}
