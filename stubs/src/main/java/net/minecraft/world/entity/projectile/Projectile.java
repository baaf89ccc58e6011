// Stand-in for Minecraft's Projectile: an owned entity that cannot hit its owner until it has left the owner's box.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    /**
     * The owner is looked up on any level here, whereas Minecraft resolves the id only on a server
     * level, so on clients only the cached owner counts.
     */
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerId == null) return null;
        cachedOwner = level().getEntityByUUID(ownerId);
        return cachedOwner;
    }

    @Override
    public void tick() {
        if (!leftOwner) {
            Entity owner = getOwner();
            leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox());
        }
        super.tick();
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile() || target.isSpectator()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || target != owner;
    }
}
