// Stand-in for Epic Fight's EntityState: what the animation an entity plays allows it to do.
package yesman.epicfight.api.animation.types;

/**
 * Offers only two fixed states, whereas Epic Fight derives an entity's state from the animation it
 * is playing.
 */
public final class EntityState {
    public static final EntityState DEFAULT = new EntityState("idle", false, false, false, false);
    public static final EntityState ATTACKING = new EntityState("attacking", true, false, false, false);

    private final String name;
    private final boolean attacking, inaction, hurt, movementLocked;

    private EntityState(String name, boolean attacking, boolean inaction, boolean hurt, boolean movementLocked) {
        this.name = name;
        this.attacking = attacking;
        this.inaction = inaction;
        this.hurt = hurt;
        this.movementLocked = movementLocked;
    }

    public boolean attacking() { return attacking; }
    public boolean inaction() { return inaction; }
    public boolean hurt() { return hurt; }
    public boolean movementLocked() { return movementLocked; }

    @Override public String toString() { return name; }
}
