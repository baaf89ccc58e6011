/*
 * Keeps the client-side Modo X state: the suit color chosen by each player, and a short-lived aura
 * per player that server state reports create through accept. The tick handler reads the Modo X
 * key, expires stale auras and draws a growing ring of blue dust from each fresh aura's origin.
 * render applies a post-processing filter while the camera is inside any aura. Both paths drop
 * auras and the filter when the client level object changes. The style screen sets the preview
 * fields so that the suit lookups and active show its unsaved choice.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.minetia.unheroex.AmuletItem;
import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.ModeX;
import dev.minetia.unheroex.UnHeroeX;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/** Visual entirely on the client: Modo X suit colors and blue aura. */
@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class ModeXClient {
    /**
     * Defaults to the X key; tick drains its queued clicks on every client tick.
     */
    public static final KeyMapping KEY = new KeyMapping("key.unheroex.mode_x",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "key.categories.unheroex");

    /**
     * start is the game time of the first active report and origin is the entity position at that
     * moment; neither changes while the aura lives, so the ring stays where it began and does not
     * follow the player.
     */
    private record Aura(long start, Vec3 origin) {
    }

    /**
     * Keyed by entity UUID. Entries are created only by an active report in accept and removed on
     * an inactive report, when the player leaves the level, or 45 ticks after the last report.
     */
    private static final Map<UUID, Aura> AURAS = new HashMap<>();
    private static final DustParticleOptions AURA_DUST = new DustParticleOptions(new Vector3f(0.25f, 0.35f, 1f), 1.8f);
    /**
     * Both arrays hold six textures, indexed by color and filled below from mode_x_suit_<n>.png
     * and mode_x_epic_<n>.png with n from 0 to 5.
     */
    private static final ResourceLocation[] SUITS = new ResourceLocation[6];
    private static final ResourceLocation[] EPIC_SUITS = new ResourceLocation[6];

    static {
        for (int color = 0; color < SUITS.length; color++) {
            SUITS[color] = ResourceLocation.fromNamespaceAndPath(
                    "unheroex", "textures/entity/mode_x_suit_" + color + ".png");
            EPIC_SUITS[color] = ResourceLocation.fromNamespaceAndPath(
                    "unheroex", "textures/entity/mode_x_epic_" + color + ".png");
        }
    }

    /** Selected color index per player UUID. Kept across world changes. */
    public static final Map<UUID, Integer> COLORS = new HashMap<>();

    /** Preview only for the style screen, never sent to the network. */
    public static UUID previewPlayer;
    public static int previewColor;
    /** false: Modo X. true: amulet, preserving the selected gender. */
    public static boolean previewAmulet;
    public static boolean previewFemale;

    /**
     * The previewed player gets the screen's unsaved color; anyone else gets the stored color, or
     * 0 when none is stored. The index is clamped to 0..5, so 7 picks the last texture and -1 the
     * first.
     */
    public static ResourceLocation suitTexture(Player player) {
        int color = player.getUUID().equals(previewPlayer) ? previewColor
                : COLORS.getOrDefault(player.getUUID(), 0);
        return SUITS[Math.max(0, Math.min(SUITS.length - 1, color))];
    }

    public static ResourceLocation epicSuitTexture(Player player) {
        int color = player.getUUID().equals(previewPlayer) ? previewColor
                : COLORS.getOrDefault(player.getUUID(), 0);
        return EPIC_SUITS[Math.max(0, Math.min(EPIC_SUITS.length - 1, color))];
    }

    /** UUID -> last game time the effect was reported active. */
    private static final Map<UUID, Long> SEEN = new HashMap<>();

    private static PostChain filter;

    /**
     * For the previewed player only the screen mode decides: coin mode shows the suit and amulet
     * mode hides it. For anyone else the effect or a live aura entry counts, so the suit stays
     * visible while the aura buffer lasts.
     */
    public static boolean active(Player player) {
        return player.getUUID().equals(previewPlayer)
                ? !previewAmulet
                : player.getUUID().equals(previewPlayer) || player.hasEffect(ModeX.MODE) || AURAS.containsKey(player.getUUID());
    }

    /**
     * Handles one server state report. The level check runs first so that auras from the previous
     * world cannot outlive it.
     */
    public static void accept(ModeX.State state) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        // A different level means a new world: discard auras and the filter
        // from the previous session.
        if (level != client.level) {
            AURAS.clear();
            SEEN.clear();
            level = client.level;
            close();
            failed = false;
        }
        Entity entity = client.level.getEntity(state.entityId());
        if (entity == null) return;

        // The color is stored even for inactive reports, clamped to the same 0..5 range as the
        // textures.
        COLORS.put(entity.getUUID(), Math.max(0, Math.min(5, state.color())));
        if (!state.active()) {
            AURAS.remove(entity.getUUID());
            SEEN.remove(entity.getUUID());
            return;
        }
        // computeIfAbsent keeps the first start and origin across repeated active reports, so the
        // ring grows from the first report instead of restarting with each packet; SEEN is
        // refreshed on every report.
        AURAS.computeIfAbsent(entity.getUUID(), id -> new Aura(client.level.getGameTime(), entity.position()));
        SEEN.put(entity.getUUID(), client.level.getGameTime());
    }

    /** Draws the effect icon scaled down inside its slot. */
    @EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void effects(RegisterClientExtensionsEvent event) {
            event.registerMobEffect(new IClientMobEffectExtensions() {
                @Override
                public boolean renderGuiIcon(MobEffectInstance effect, Gui gui, GuiGraphics graphics,
                                             int x, int y, float z, float alpha) {
                    // Alpha goes through the shader color and is reset in finally, so later GUI
                    // drawing is not left translucent; the icon is drawn at 12x12, 6 pixels into
                    // the slot.
                    graphics.setColor(1f, 1f, 1f, alpha);
                    try {
                        graphics.blit(x + 6, y + 6, (int) z, 12, 12,
                                Minecraft.getInstance().getMobEffectTextures()
                                        .get(effect.getEffect()));
                    } finally {
                        graphics.setColor(1f, 1f, 1f, 1f);
                    }
                    // Returning true reports that the icon has already been drawn here.
                    return true;
                }
            }, ModeX.MODE.get());
        }

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        EpicAmuletBridge.updateWorld(client.level);
        EpicModeXSuitBridge.updateWorld(client.level);
        AmuletVisual.maintain();
        // Unlike accept, this leaves SEEN alone; the pruning below removes its entries once the
        // auras are gone.
        if (level != client.level) {
            AURAS.clear();
            close();
            EpicAmuletBridge.clear();
            failed = false;
            level = client.level;
        }

        // Click without screen toggles it. While holding the sneak key, opens the
        // style panel: for the coin, or for the amulet when no coin is held.
        while (KEY.consumeClick()) {
            // The key works only with a player present, no screen open, and either a coin in hand
            // or amulet control; any other click is consumed and discarded.
            if (client.player != null && client.screen == null
                    && (UnHeroeX.coinHands(client.player) != 0
                    || AmuletItem.canControl(client.player))) {
                if (client.options.keyShift.isDown()) {
                    // The flag is true when no coin is held, which opens the amulet panel instead
                    // of the coin panel.
                    client.setScreen(new ModeXStyleScreen(UnHeroeX.coinHands(client.player) == 0));
                } else {
                    PacketDistributor.sendToServer(new ModeX.Toggle());
                }
            }
        }
        if (client.level == null) return;

        // If the server frame misses the instant, this buffer prevents flickering.
        AURAS.keySet().removeIf(id -> client.level.getPlayerByUUID(id) == null
                || client.level.getGameTime() - SEEN.getOrDefault(id, -100L) > 45L);
        // Keeps SEEN limited to the players that still have an aura.
        SEEN.keySet().retainAll(AURAS.keySet());

        for (AbstractClientPlayer player : client.level.players()) {
            EpicSuitBridge.update(player);
            Aura aura = AURAS.get(player.getUUID());
            if (aura == null) continue;

            long age = client.level.getGameTime() - aura.start();
            // The ring spawns only during the first 40 ticks and only on even game ticks, which
            // gives at most 21 bursts per aura.
            if (age > 40 || age < 0 || client.level.getGameTime() % 2 != 0) continue;
            // The distance is measured from the local player to the aura origin, and auras farther
            // than 64 blocks are skipped.
            if (client.player == null
                    || client.player.distanceToSqr(aura.origin()) > 64 * 64) continue;
            int budget = CompatibilityConfig.AURA_PARTICLES.get();
            ParticleStatus status = client.options.particles().get();
            // With a configured budget of 20, decreased particles give 10 per burst and minimal
            // gives none.
            if (status == ParticleStatus.MINIMAL) budget = 0;
            else if (status == ParticleStatus.DECREASED) budget /= 2;
            // The ring widens by 0.8 blocks per tick: 0.2 at age 0 and 8 at age 10.
            double radius = Math.max(0.2, age * 0.8);
            for (int i = 0; i < budget; i++) {
                // Points are evenly spaced, so a budget of 12 places one every 30 degrees.
                double angle = Math.PI * 2 * i / budget;
                client.level.addParticle(AURA_DUST, false,
                        aura.origin().x + Math.cos(angle) * radius, aura.origin().y + 1,
                        aura.origin().z + Math.sin(angle) * radius,
                        0, 0.015, 0);
            }
        }
    }

    /**
     * level and resources are compared by identity to detect a new world or a replaced resource
     * manager.
     */
    private static Object level;
    private static Object resources;
    /**
     * Set after a load failure so that the filter is not rebuilt every frame until the level or
     * the resources change.
     */
    private static boolean failed;
    /**
     * width and height hold the last window size given to the filter's resize.
     */
    private static int width;
    private static int height;

    /**
     * Does nothing when no filter exists.
     */
    private static void close() {
        if (filter != null) {
            filter.close();
            filter = null;
        }
    }

    /** Applies the Modo X post filter while the camera is inside an aura. */
    public static void render(float partialTick) {
        // The filter is skipped while these screens are open, so their previews are not tinted.
        if (Minecraft.getInstance().screen instanceof ModeXStyleScreen
                || Minecraft.getInstance().screen instanceof PersonalVisualScreen
                || Minecraft.getInstance().screen instanceof ServerTuningScreen) {
            return;
        }
        // Turning the option off also releases an existing filter.
        if (!CompatibilityConfig.MODE_X_FILTER.get()) {
            close();
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        boolean immersed = false;
        Vec3 camera = client.gameRenderer.getMainCamera().getPosition();
        for (AbstractClientPlayer player : client.level.players()) {
            Aura aura = AURAS.get(player.getUUID());
            if (aura == null) continue;
            // This radius adds partialTick for smooth growth, is capped at 32 and has a floor of
            // 0.8; it is measured from the player's current position rather than the aura origin.
            // At 5.5 ticks it is 4.4 blocks.
            double radius = Math.min(32.0,
                    Math.max(0.8, (client.level.getGameTime() - aura.start() + partialTick) * 0.8));
            if (camera.distanceToSqr(player.position()) <= radius * radius) {
                immersed = true;
                break;
            }
        }
        if (!immersed) return;

        // After a resource reload the filter is rebuilt from the new resource manager, and an
        // earlier failure is forgiven.
        if (resources != client.getResourceManager()) {
            resources = client.getResourceManager();
            close();
            failed = false;
        }
        if (failed) return;
        try {
            if (filter == null) {
                filter = new PostChain(client.getTextureManager(), client.getResourceManager(),
                        client.getMainRenderTarget(),
                        ResourceLocation.fromNamespaceAndPath("unheroex", "shaders/post/mode_x.json"));
                // Zeroing the stored size forces a resize on the first use of a new filter.
                height = width = 0;
            }
            int screenWidth = client.getWindow().getWidth();
            int screenHeight = client.getWindow().getHeight();
            if (screenWidth != width || screenHeight != height) {
                filter.resize(screenWidth, screenHeight);
                width = screenWidth;
                height = screenHeight;
            }
            filter.process(partialTick);
        } catch (Exception failure) {
            LoggerFactory.getLogger("UN HEROE X").error("Modo X: could not load visual filter", failure);
            close();
            failed = true;
        } finally {
            // The main render target is bound for writing again whether or not processing
            // succeeded, because the filter chain draws into its own targets.
            client.getMainRenderTarget().bindWrite(true);
        }
    }
}
