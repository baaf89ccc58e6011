// Stand-in for Minecraft's DeltaTracker: the partial tick of a frame (frames are drawn at the end of a tick).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
