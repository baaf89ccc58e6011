// Stand-in for Minecraft's Level: a flat world (solid below y 64) holding entities, with ray casts and queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final int GROUND = 64;
    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public abstract long getGameTime();
    public MinecraftServer getServer() { return null; }
    public double groundHeight() { return GROUND; }
    /**
     * Every position inside the 30,000,000 border counts as loaded here, whereas Minecraft answers
     * true only for chunks that are actually loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return Math.abs(pos.x()) < 30_000_000 && Math.abs(pos.z()) < 30_000_000; }

    public Entity getEntity(int id) { return entities.get(id); }
    public Entity getEntityByUUID(UUID id) {
        for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e;
        return null;
    }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    public void addEntity(Entity entity) { entity.setLevel(this); entities.put(entity.getId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    /** The ground is the only solid: a ray ends where it crosses y 64 going down, or at once if it starts inside. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double ground = groundHeight();
        if (from.y < ground) return new BlockHitResult(from, Direction.UP, BlockPos.containing(from), true);
        if (to.y < ground) {
            Vec3 hit = from.lerp(to, (from.y - ground) / (from.y - to.y));
            return new BlockHitResult(hit, Direction.UP, BlockPos.containing(hit.x, ground - 1, hit.z), false);
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    /**
     * This always succeeds here, replacing any entity with the same numeric id, whereas a
     * Minecraft server level returns false for a UUID that is already present.
     */
    public boolean addFreshEntity(Entity entity) { addEntity(entity); return true; }
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void onHurt(LivingEntity entity, DamageSource source, float amount) {}
}
