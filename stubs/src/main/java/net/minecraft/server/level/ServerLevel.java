// Stand-in for Minecraft's ServerLevel: ticks its entities, sends particles and sounds, keeps world data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.main.Console;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public long getGameTime() { return server.getGameTime(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p && !p.isRemoved()) players.add(p);
        return players;
    }

    public void tick() {
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            entity.tick();
        }
        entities.values().removeIf(e -> e.isRemoved() && !(e instanceof Player));
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Console.print(String.format(Locale.ROOT, "particles %s x%d at (%.2f, %.2f, %.2f)", particle.getType(), count, x, y, z));
        return count;
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Console.print(String.format(Locale.ROOT, "sound %s at (%d, %d, %d) volume %.2f pitch %.2f", sound.getLocation(), pos.x(), pos.y(), pos.z(), volume, pitch));
    }

    public void broadcastEntityEvent(Entity entity, byte event) { server.getPlayerList().entityEvent(entity, event); }

    @Override
    public void onHurt(LivingEntity entity, DamageSource source, float amount) {
        Console.print(String.format(Locale.ROOT, "damage %s#%d: %.1f (%s), health %.1f", entity.getType(), entity.getId(), amount, source, entity.getHealth()));
    }
}
