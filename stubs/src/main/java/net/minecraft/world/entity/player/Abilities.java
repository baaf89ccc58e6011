// Stand-in for Minecraft's Abilities: flight permission and state, and speeds.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() { return flyingSpeed; }
    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }
    /**
     * There is no setter for walking speed here, unlike Minecraft's setWalkingSpeed.
     */
    public float getWalkingSpeed() { return walkingSpeed; }

    public void copyFrom(Abilities other) {
        invulnerable = other.invulnerable;
        flying = other.flying;
        mayfly = other.mayfly;
        instabuild = other.instabuild;
        flyingSpeed = other.flyingSpeed;
        walkingSpeed = other.walkingSpeed;
    }
}
