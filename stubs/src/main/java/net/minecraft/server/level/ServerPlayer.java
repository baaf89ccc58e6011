// Stand-in for Minecraft's ServerPlayer: game mode, permissions, statistics, messages and the totem of undying.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Console;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final ServerStatsCounter stats;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    /** Set when the server moved the player, so the client copy takes the new position. */
    public boolean teleported = true;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ServerStatsCounter stats) {
        super(level, profile);
        this.server = server;
        this.stats = stats;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ServerStatsCounter getStats() { return stats; }
    public void awardStat(Stat<?> stat) { stats.increment(stat, 1); }
    public GameType gameMode() { return gameMode; }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().invulnerable = getAbilities().mayfly;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        if (mode == GameType.SPECTATOR) getAbilities().flying = true;
    }

    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public int permissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        teleported = true;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Console.print("[" + getScoreboardName() + (actionBar ? " action bar] " : " chat] ") + message.getString());
    }

    @Override public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, this, permissionLevel, getScoreboardName());
    }

    /** Players move on their client; the server only keeps what it is told. */
    @Override public void aiStep() {}

    /** What the game does when a totem saves a player: the stat, full effects reset, three grants, the client's display. */
    public void useTotemOfUndying() {
        awardStat(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING));
        setHealth(1.0F);
        removeAllEffects();
        addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        serverLevel().broadcastEntityEvent(this, (byte) 35);
    }
}
