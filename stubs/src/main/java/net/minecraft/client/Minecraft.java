// Stand-in for Minecraft's Minecraft: the one client. It joins the server as the first player who joined, copies
// the server's entities each tick, runs the client tick and draws a frame.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final Window window = new Window();
    private final ResourceManager resourceManager = ResourceManager.classPath("assets");
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean connected;

    public static Minecraft getInstance() { return INSTANCE; }

    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public MobEffectTextureManager getMobEffectTextures() { return mobEffectTextures; }
    public List<PreparableReloadListener> reloadListeners() { return reloadListeners; }
    /**
     * Partial tick fixed at 1, so nothing interpolates; Minecraft's timer gives the fraction
     * between ticks.
     */
    public DeltaTracker getTimer() { return DeltaTracker.ONE; }
    /**
     * Read from the screen directly; Minecraft sets this once per frame and only for a
     * single-player world not open to LAN.
     */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public boolean isConnected() { return connected; }

    /** Work for the client thread, such as received packets; it runs at the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        // Null stays null; Minecraft substitutes the title screen with no world and the death
        // screen for a dying player.
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Tells every reload listener that the resources were (re)loaded. */
    public void reloadResources() {
        // Only ResourceManagerReloadListener instances run, synchronously; Minecraft runs every
        // listener's prepare and apply stages and returns a future.
        for (PreparableReloadListener listener : reloadListeners)
            if (listener instanceof ResourceManagerReloadListener simple) simple.onResourceManagerReload(resourceManager);
    }

    public void joinWorld(ServerPlayer server) {
        level = new ClientLevel(server.level().dimension(), server.getServer().getGameTime());
        player = new LocalPlayer(level, server.getGameProfile());
        player.setId(server.getId());
        level.addEntity(player);
        // Unlike NeoForge, no ClientPlayerNetworkEvent.LoggingIn is posted, though leaveWorld
        // posts LoggingOut.
        connected = true;
        sync();
    }

    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        tasks.clear();
        connected = false;
        level = null;
        player = null;
    }

    /** After death the server made a new player object; the client gets a new local player too. */
    public void respawn(ServerPlayer server) {
        if (level == null) return;
        Input input = player.input;
        level.removeEntity(player);
        // Unlike NeoForge, no ClientPlayerNetworkEvent.Clone is posted for the new player.
        player = new LocalPlayer(level, server.getGameProfile());
        player.setId(server.getId());
        player.input = input;
        level.addEntity(player);
        server.teleported = true;
    }

    public void handleEntityEvent(int id, byte event) {
        // Only event 35 on the local player is handled; Minecraft also shows totem particles and
        // sound for other entities, and floats the totem actually held.
        if (level == null || event != 35 || level.getEntity(id) != player) return;
        particleEngine.createParticle(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY(), player.getZ(), 0, 0, 0);
        soundManager.play(new SimpleSoundInstance(SoundEvents.TOTEM_USE, net.minecraft.sounds.SoundSource.PLAYERS, 1, 1, player.getX(), player.getY(), player.getZ()));
        gameRenderer.displayItemActivation(new ItemStack(Items.TOTEM_OF_UNDYING));
    }

    private ServerPlayer serverPlayer() {
        MinecraftServer server = MinecraftServer.current();
        return server == null || player == null ? null : server.getPlayerList().getPlayer(player.getUUID());
    }

    /** Copies the server's view of the player's dimension onto the client level. */
    private void sync() {
        ServerPlayer self = serverPlayer();
        if (self == null) return;
        if (self.level().dimension() != level.dimension()) {
            Input input = player.input;
            level = new ClientLevel(self.level().dimension(), self.getServer().getGameTime());
            player = new LocalPlayer(level, self.getGameProfile());
            player.setId(self.getId());
            player.input = input;
            level.addEntity(player);
            self.teleported = true;
        }
        level.setGameTime(self.getServer().getGameTime());
        Set<Integer> seen = new HashSet<>();
        for (Entity entity : self.level().getAllEntities()) {
            if (entity.isRemoved()) continue;
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity instanceof ServerPlayer other ? new RemotePlayer(level, other.getGameProfile()) : entity.getType().create(level);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.setPos(entity.position());
                copy.setOldPosAndRot();
                level.addEntity(copy);
            }
            seen.add(entity.getId());
            refresh(entity, copy, self);
        }
        for (Entity copy : level.getAllEntities())
            if (!seen.contains(copy.getId()) && copy != player) {
                copy.setRemoved(true);
                level.removeEntity(copy);
            }
    }

    private void refresh(Entity from, Entity to, ServerPlayer self) {
        boolean local = to == player;
        if (!local || self.teleported) {
            to.setOldPosAndRot();
            to.setPos(from.position());
            to.setYRot(from.getYRot());
            to.setXRot(from.getXRot());
            to.setDeltaMovement(from.getDeltaMovement());
            to.setOnGround(from.onGround());
            if (local) {
                to.setOldPosAndRot();
                self.teleported = false;
            }
        }
        to.tickCount = from.tickCount;
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setSprinting(from.isSprinting());
        to.setInvisible(from.isInvisible());
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        to.setCustomName(from.getCustomName());
        to.getEntityData().copyFrom(from.getEntityData());
        if (from instanceof LivingEntity source && to instanceof LivingEntity target) {
            target.setHealth(source.getHealth());
            target.hurtTime = source.hurtTime;
            target.deathTime = source.deathTime;
            target.swinging = source.swinging;
            target.yBodyRotO = target.yBodyRot;
            target.yHeadRotO = target.yHeadRot;
            target.yBodyRot = target.yHeadRot = to.getYRot();
            target.getActiveEffectsMap().clear();
            for (MobEffectInstance effect : source.getActiveEffects()) target.getActiveEffectsMap().put(effect.getEffect(), new MobEffectInstance(effect));
            target.getAttributes().copyFrom(source.getAttributes());
        }
        if (from instanceof ServerPlayer source && to instanceof AbstractClientPlayer target) {
            target.getAbilities().copyFrom(source.getAbilities());
            target.getInventory().replaceWith(source.getInventory());
            target.setGameMode(source.gameMode());
        } else if (from instanceof LivingEntity source && to instanceof LivingEntity target) {
            for (var hand : net.minecraft.world.InteractionHand.values()) target.setItemInHand(hand, source.getItemInHand(hand).copy());
        }
    }

    /** The client's move: the server takes the local player's position, motion and flight. */
    private void sendPosition() {
        ServerPlayer self = serverPlayer();
        if (self == null || self.teleported) return;
        self.setPos(player.position());
        self.setDeltaMovement(player.getDeltaMovement());
        self.setOnGround(player.onGround());
        self.getAbilities().flying = player.getAbilities().flying;
    }

    /**
     * Queued tasks run first; Minecraft's execute runs a task at once when called on the client
     * thread.
     */
    public void tick() {
        while (!tasks.isEmpty()) tasks.poll().run();
        if (connected) sync();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        // Ticks even while paused; Minecraft skips the game renderer tick when paused.
        gameRenderer.tick();
        if (connected && player != null) {
            // Only the local player ticks, even while paused; Minecraft's client level ticks every
            // entity, and none while paused.
            player.tick();
            sendPosition();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void renderFrame() { gameRenderer.render(getTimer()); }
}
