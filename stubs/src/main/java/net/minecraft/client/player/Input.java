// Stand-in for Minecraft's Input: the local player's movement keys, set from the console.
package net.minecraft.client.player;

public class Input {
    public float forwardImpulse;
    public float leftImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;
}
