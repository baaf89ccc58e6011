// Stand-in for Minecraft's Entity: position, motion, rotation, fire, persistent data and synced values.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    public double xo, yo, zo;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean hurtMarked, verticalCollision, horizontalCollision;
    protected boolean onGround;
    private boolean removed, noGravity, shiftKeyDown, invisible, sprinting;
    private int remainingFireTicks;
    private Component customName;
    protected float fallDistance;
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { position = pos; }
    public void setOldPosAndRot() { xo = getX(); yo = getY(); zo = getZ(); yRotO = yRot; xRotO = xRot; }
    public Vec3 getPosition(float partial) {
        return new Vec3(xo + (getX() - xo) * partial, yo + (getY() - yo) * partial, zo + (getZ() - zo) * partial);
    }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    public float getViewYRot(float partial) { return partial == 1.0F ? yRot : yRotO + (yRot - yRotO) * partial; }
    public float getViewXRot(float partial) { return partial == 1.0F ? xRot : xRotO + (xRot - xRotO) * partial; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(getViewXRot(partial), getViewYRot(partial)); }

    /**
     * Size comes from the type alone, so pose never changes it, unlike the game, which keeps
     * per-entity dimensions.
     */
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Always 85% of the height, where the game gives each type its own; a player gets 1.53 here
     * rather than the game's 1.62.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Vec3 getEyePosition(float partial) { return getPosition(partial).add(0, getEyeHeight(), 0); }
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { remove(); }
    public void remove() { removed = true; }
    public void setRemoved(boolean removed) { this.removed = removed; }
    /**
     * These four are fixed at false here, unlike the game, which reads game mode, vehicle and
     * fluid contact.
     */
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * Teams are not modelled, so no pair is allied.
     */
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public String getScoreboardName() { return uuid.toString(); }
    public Component getName() { return hasCustomName() ? customName : Component.translatable(type.getDescriptionId()); }
    public void resetFallDistance() { fallDistance = 0; }
    public DamageSources damageSources() { return DAMAGE_SOURCES; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public boolean isOnFire() { return remainingFireTicks > 0; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }
    public double distanceToSqr(Vec3 point) { return position.distanceToSqr(point); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    /** Within 64 blocks scaled by the bounding box, as the game's render distance check. */
    public boolean shouldRender(double x, double y, double z) {
        // Takes the box's x size with a floor of 1 and no view-distance scaling, where the game
        // averages the box's three sizes and applies the entity distance option.
        double size = Math.max(1.0, getBoundingBox().getXsize()) * 64.0;
        return distanceToSqr(x, y, z) < size * size;
    }

    public void tick() { baseTick(); }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (remainingFireTicks > 0) {
            // No fire-immunity check is made before burning damage, unlike the game.
            if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    /** Moves by the given amount, stopping on the flat ground at the level's surface. */
    public void move(MoverType type, Vec3 movement) {
        // The mover type is ignored and only a flat floor stops motion: nothing horizontal blocks
        // it, and horizontalCollision is never set.
        Vec3 target = position.add(movement);
        double floor = level.groundHeight();
        verticalCollision = false;
        if (target.y < floor && position.y >= floor - 1.0E-7) {
            target = new Vec3(target.x, floor, target.z);
            verticalCollision = true;
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        }
        onGround = verticalCollision && movement.y < 0 || target.y <= floor + 1.0E-7;
        position = target;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getScoreboardName() + "'/" + id + ", " + position + "]";
    }
}
