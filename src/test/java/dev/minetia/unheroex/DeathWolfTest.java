/*
 * Drives the Death Wolf encounter through the console-run Game and checks several things: what the
 * server sends, what the client prints and draws, and the saved per-player progress. Most tests
 * open a Game in try-with-resources, feed it console lines and match the printed lines with line,
 * none and count. The last test calls the two mixins' private handlers by reflection. totem()
 * replays the vanilla totem grants through one mixin. activation() shows a totem and renders one
 * overlay through the other, returning vertex counts per render type. It needs the static show and
 * render handles set first, which only rescueAndCorruptedTotemsThroughTheMixins does.
 */
package dev.minetia.unheroex;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexCounter;

import dev.minetia.unheroex.client.DeathWolfClient;
import dev.minetia.unheroex.client.mixin.GameRendererActivationMixin;
import dev.minetia.unheroex.mixin.DeathWolfTotemMixin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static dev.minetia.unheroex.Game.count;
import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.*;

/** The Death Wolf from the console, and the two mixins followed through the code. */
class DeathWolfTest {
    /**
     * Takes the first "<name> joined" line and keeps only the hex-and-dash token after "uuid ";
     * without such a token replaceAll returns the whole line unchanged.
     */
    static String uuid(List<String> out, String name) { return line(out, name + " joined").replaceAll(".*uuid ([-0-9a-f]+).*", "$1"); }

    /**
     * Reads only the last printed line, expecting "spawned <word> id <digits> ...", so it must
     * follow right after a spawn command whose report is printed last.
     */
    static String id(List<String> out) { return out.getLast().replaceAll("spawned \\w+ id (\\d+) .*", "$1"); }

    /**
     * Unlike Game.line this keeps the last matching line, since the reduce always keeps the later
     * of each pair; orElseThrow throws when nothing matches.
     */
    static String last(List<String> out, String text) { return out.stream().filter(l -> l.contains(text)).reduce((a, b) -> b).orElseThrow(); }

    @Test
    void firstTotemWarnsOnceAndTheClientPlaysTheWarning() throws Exception {
        try (Game game = new Game()) {
            List<String> out = game.run("join p1", "totem", "tick 2");
            // The first use must bring a cue=1 signal and the client warning sound within these
            // two ticks.
            line(out, "cue=1]");
            line(out, "client sound unheroex:death_warning");
            out = game.run("totem", "tick 1");
            // A second use in the same game must not warn again.
            none(out, "cue=1]");
            assertEquals(new DeathWolfProgress(true, 2, 2, false), DeathWolfEncounter.progress(game.player("p1")));
        }
    }

    @Test
    void fifteenthTotemStartsTheSceneAndClearsNearbyHostiles() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1", "join p2", "as p1");
            String near = id(game.run("spawn zombie 5 0 0")), far = id(game.run("spawn zombie 30 0 0"));
            String nearArrow = id(game.run("spawn arrow " + near + " 2 1 0")), farArrow = id(game.run("spawn arrow " + far + " 28 1 0"));
            for (int i = 0; i < 14; i++) game.run("totem");
            none(game.run("tick 1"), "DeathWolfScene");
            // Fourteen uses started no scene; this fifteenth one does.
            List<String> out = game.run("totem", "tick 1");
            assertTrue(line(out, "-> p1: DeathWolfScene").contains("age=0,"));
            assertTrue(line(out, "-> p2: DeathWolfScene").contains("age=0,"));
            // The other player also gets a signal, marked corrupted and with cue 2.
            assertTrue(line(out, "-> p2: DeathWolfSignal").contains("corrupted=true, cue=2"));
            line(out, "client sound unheroex:death_appearance");
            assertTrue(line(out, "frame").contains("unheroex:textures/entity/dead_wolf.png") && line(out, "frame").contains("gui fills"));
            // The totem goes through the mod's own drain shader, its three uniforms live: not yet drained, fading in.
            assertTrue(line(out, "frame").matches(".*shaders \\{unheroex:death_totem=\\[TotemUvBounds\\(float\\)\\[[^]]+], "
                    + "DrainProgress\\(float\\)\\[0\\.0], SceneOpacity\\(float\\)\\[0\\.15625]]}.*"), line(out, "frame"));
            Level level = game.player("p1").level();
            // Ids come from the spawn output; the near zombie and its arrow must be removed by the
            // scene while the far pair at 30 and 28 blocks out stays.
            for (String gone : List.of(near, nearArrow)) assertNull(level.getEntity(Integer.parseInt(gone)));
            for (String kept : List.of(far, farArrow)) assertNotNull(level.getEntity(Integer.parseInt(kept)));
            // Twenty ticks on, the scene is resent to p2 with its age advanced to 20.
            assertTrue(line(game.run("tick 20"), "-> p2: DeathWolfScene").contains("age=20,"));
            out = game.run("tick 220");
            assertEquals(11, count(out, "-> p1: DeathWolfScene"));
            // A scene packet with age=-1 closes it.
            assertTrue(last(out, "-> p1: DeathWolfScene").contains("age=-1,"));
            assertTrue(DeathWolfEncounter.progress(game.player("p1")).corrupted());
        }
    }

    @Test
    void progressIsKeptAcrossARestart() throws Exception {
        try (Game game = new Game()) {
            // Listing p1's uuid in creatorUuids is what unlocks the muerte command (see the next
            // test); the same line is sent again after the restart.
            String set = "set creatorUuids " + uuid(game.run("join p1"), "p1");
            // preparar15 leaves the counter at 14/15, so this single totem is the fifteenth use
            // and runs the scene.
            String before = line(game.run(set, "/unheroex muerte preparar15", "totem", "tick 1", "/unheroex muerte estado"), "p1: Habilitado");
            assertTrue(before.contains("15/15 · aparición realizada"), before);
            // restart stops the game and reopens the same folder, so only what was saved there
            // carries over.
            game.restart();
            assertEquals(before, line(game.run(set, "join p1", "/unheroex muerte estado"), "p1: Habilitado"));
        }
    }

    @Test
    void muerteIsForCreatorsAndEachActionReports() throws Exception {
        try (Game game = new Game()) {
            String p1 = uuid(game.run("join p1"), "p1");
            game.run("join p2 op", "tick 1");
            // Before anyone is listed as a creator the command is unknown, even from the console.
            line(game.run("/unheroex muerte estado"), "Unknown or incomplete command");
            line(game.run("console /unheroex muerte estado p1"), "Unknown or incomplete command");
            line(game.run("set creatorUuids " + p1, "as p1", "/unheroex muerte"), "La Muerte · activar/desactivar");
            line(game.run("/unheroex muerte estado"), "p1: Habilitado · 0/15 · esperando el uso 15");
            line(game.run("/unheroex muerte desactivar"), "p1: Encuentro deshabilitado");
            line(game.run("/unheroex muerte estado"), "p1: Deshabilitado · 0/15");
            line(game.run("/unheroex muerte activar"), "p1: Encuentro habilitado: 0/15 tótems.");
            // Prepares 14/15 so the next totem is the fifteenth.
            line(game.run("/unheroex muerte preparar15"), "p1: Prueba preparada: 14/15.");
            line(game.run("/unheroex muerte estado"), "p1: Habilitado · 14/15");
            line(game.run("totem", "tick 1"), "-> p1: DeathWolfScene");
            line(game.run("/unheroex muerte estado"), "p1: Habilitado · 15/15 · aparición realizada");
            // reiniciar resets the counter to 0/15 after a completed scene.
            line(game.run("/unheroex muerte reiniciar"), "p1: Nuevo ciclo habilitado: 0/15 tótems.");
            List<String> out = game.run("/unheroex muerte aviso");
            assertTrue(line(out, "-> p1: DeathWolfSignal").contains("cue=1"));
            line(out, "p1: Aviso de prueba");
            out = game.run("/unheroex muerte ensayar");
            assertTrue(line(out, "-> p2: DeathWolfScene").contains("age=0,"));
            line(out, "p1: Vista de prueba iniciada; contador sin cambios.");
            assertTrue(line(game.run("/unheroex muerte retirar"), "-> p1: DeathWolfScene").contains("age=-1,"));
            line(game.run("/unheroex muerte estado"), "p1: Habilitado · 0/15");
            line(game.run("/unheroex muerte estado p2"), "p2: Habilitado · 0/15");
            // A spectator target is refused and no scene packet is sent.
            game.player("p2").setGameMode(GameType.SPECTATOR);
            out = game.run("/unheroex muerte ensayar p2");
            line(out, "p2: debe estar vivo y fuera de espectador.");
            none(out, "DeathWolfScene");
        }
    }

    @Test
    void loboShowsAPreviewToOperatorsAndEndsIt() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "join p2", "tick 1");
            // p2 is not an operator, so the lobo command does not exist for it.
            line(game.run("as p2", "/unheroex lobo ver"), "Unknown or incomplete command");
            List<String> out = game.run("as p1", "/unheroex lobo ver");
            String shown = line(out, "-> p2: Packet[");
            assertTrue(shown.contains("animation=idle, weapons=true, age=0"), shown);
            line(out, "[p1 chat] Vista del lobo: idle · hoces visibles.");
            String armed = line(game.run("tick 1"), "frame");
            assertTrue(armed.contains("unheroex:textures/entity/dead_wolf.png"), armed);
            String walk = line(game.run("/unheroex lobo animacion caminar"), "-> p1: Packet[");
            // Switching to walk resends the same packet from "origin" on, only idle changed to
            // walk.
            assertEquals(shown.substring(shown.indexOf("origin")).replace("idle", "walk"), walk.substring(walk.indexOf("origin")));
            assertTrue(line(game.run("/unheroex lobo armas no"), "-> p1: Packet[").contains("walk, weapons=false, age=0"));
            // Hiding the weapons changes the drawn frame; the frame number is stripped so only
            // content is compared.
            assertNotEquals(armed.replaceAll("frame \\d+", ""), line(game.run("tick 1"), "frame").replaceAll("frame \\d+", ""));
            assertTrue(line(game.run("tick 39"), "-> p2: Packet[").contains("age=40"));
            assertTrue(line(game.run("/unheroex lobo ocultar"), "-> p2: Packet[").contains("age=-1"));
            // Each of these ends a fresh preview: moving 70 blocks off, changing dimension, or
            // 6000 ticks; run splits the first entry at its newline into two commands.
            for (String end : List.of("tp 70 64 0\ntick 1", "dimension the_nether", "tick 6000")) {
                game.run("/unheroex lobo ver");
                assertTrue(last(game.run(end), "-> p1: Packet[").contains("age=-1"), end);
            }
        }
    }

    @Test
    void rescuePairsWithAnActivationHandledJustBeforeItsScene() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1", "tick 1");
            var mc = Game.client();
            // The activation is recorded before its scene arrives, and the client must still pair
            // the two and take over the activation overlay.
            DeathWolfClient.itemActivation(new ItemStack(Items.TOTEM_OF_UNDYING));
            DeathWolfClient.accept(new DeathWolfScene(mc.player.getUUID(), mc.level.dimension().location(), mc.player.position(),
                    mc.player.position().add(0, 1.6, 1), 0F, 0, 1, true));
            assertTrue(DeathWolfClient.replacesActivation());
        }
    }

    /**
     * Empty anonymous subclasses give instances on which the mixins' private handlers can be
     * invoked.
     */
    private static final DeathWolfTotemMixin TOTEM = new DeathWolfTotemMixin() {};
    private static final GameRendererActivationMixin ACTIVATION = new GameRendererActivationMixin() {};

    /** LivingEntity.checkTotemDeathProtection for a player holding a totem, with DeathWolfTotemMixin woven around its three grants. */
    static void totem(ServerPlayer p) throws ReflectiveOperationException {
        Method grant = DeathWolfTotemMixin.class.getDeclaredMethod("unheroex$totemGrant", LivingEntity.class, MobEffectInstance.class, Operation.class);
        grant.setAccessible(true);
        // Awards the totem-used stat as a real use would, before any grant is handled.
        p.awardStat(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING));
        // Health 1 and cleared effects as vanilla's totem rescue does, so afterwards only the
        // three grants remain.
        p.setHealth(1.0F);
        p.removeAllEffects();
        for (MobEffectInstance effect : List.of(new MobEffectInstance(MobEffects.REGENERATION, 900, 1),
                new MobEffectInstance(MobEffects.ABSORPTION, 100, 1), new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0)))
            grant.invoke(TOTEM, p, effect, (Operation<Boolean>) args -> ((LivingEntity) args[0]).addEffect((MobEffectInstance) args[1]));
        // Entity event 35 is vanilla's totem-activation event.
        p.serverLevel().broadcastEntityEvent(p, (byte) 35);
    }

    /**
     * Set only by rescueAndCorruptedTotemsThroughTheMixins; activation() fails on null before
     * that.
     */
    static Method show, render;

    /** The client's GameRenderer with GameRendererActivationMixin woven: shows a totem activation, then draws one overlay. */
    static Map<String, Integer> activation() throws ReflectiveOperationException {
        ItemStack totem = new ItemStack(Items.TOTEM_OF_UNDYING);
        // A non-cancellable CallbackInfo is enough for the handler to record the shown item.
        show.invoke(ACTIVATION, totem, new CallbackInfo("displayItemActivation", false));
        GuiGraphics graphics = new GuiGraphics(427, 240);
        // Drains first so the returned counts hold only this overlay's vertices.
        VertexCounter.drain();
        render.invoke(ACTIVATION, Game.client().getItemRenderer(), totem, ItemDisplayContext.FIXED, 15728880, OverlayTexture.NO_OVERLAY,
                graphics.pose(), graphics.bufferSource(), Game.client().level, 0, (Operation<Void>) args -> {
                    ((ItemRenderer) args[0]).renderStatic((ItemStack) args[1], (ItemDisplayContext) args[2], (int) args[3], (int) args[4],
                            (PoseStack) args[5], (MultiBufferSource) args[6], (Level) args[7], (int) args[8]);
                    return null;
                });
        // Flushing pushes the buffered vertices through before they are counted.
        graphics.flush();
        return VertexCounter.drain();
    }

    @Test
    void rescueAndCorruptedTotemsThroughTheMixins() throws Exception {
        show = GameRendererActivationMixin.class.getDeclaredMethod("unheroex$activation", ItemStack.class, CallbackInfo.class);
        render = GameRendererActivationMixin.class.getDeclaredMethod("unheroex$render", ItemRenderer.class, ItemStack.class,
                ItemDisplayContext.class, int.class, int.class, PoseStack.class, MultiBufferSource.class, Level.class, int.class, Operation.class);
        show.setAccessible(true);
        render.setAccessible(true);
        try (Game game = new Game()) {
            game.run("join p1", "tick 1");
            ServerPlayer p1 = game.player("p1");
            // With no progress set, the overlay is drawn normally: 8 vertices through vanilla's
            // entity_translucent type.
            assertEquals(Map.of("entity_translucent(minecraft:textures/atlas/blocks.png)", 8), activation());
            // Sets the counter to 14 with the current use count, so the next totem is the
            // fifteenth.
            DeathWolfData.get(p1.getServer()).put(p1.getUUID(), new DeathWolfProgress(true, 14, DeathWolfEncounter.uses(p1), false));
            // The fifteenth use: the rescue scene, its grants kept at full strength, and the overlay left to the scene.
            totem(p1);
            // The rescue keeps vanilla's grants at full strength and duration.
            assertEquals("[minecraft:regeneration x 2, Duration: 900, minecraft:absorption x 2, Duration: 100, minecraft:fire_resistance x 1, Duration: 800]",
                    p1.getActiveEffects().toString());
            game.run("tick 1");
            // An empty map: the overlay draws nothing, leaving the totem to the scene.
            assertEquals(Map.of(), activation());
            // Regeneration at amplifier 2 (shown as x 3) for 2000 ticks replaces the granted one.
            p1.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 2000, 2));
            game.run("tick 66");
            assertEquals(3, p1.getActiveEffects().size());
            // At age 68 the untouched grants go; the regeneration given meanwhile stays.
            game.run("tick 1");
            // 67 ticks after it was added, the outside regeneration has 2000 - 67 = 1933 left.
            assertEquals("[minecraft:regeneration x 3, Duration: 1933]", p1.getActiveEffects().toString());
            game.run("tick 200");
            // A corrupted counter: each later use blinds for 300 ticks, weakens the grants, and draws the totem drained.
            totem(p1);
            // Blindness is added, regeneration and fire resistance drop to 300 ticks with
            // regeneration at amplifier 0, and absorption stays as granted.
            assertEquals("[minecraft:blindness x 1, Duration: 300, minecraft:regeneration x 1, Duration: 300, minecraft:absorption x 2, Duration: 100, minecraft:fire_resistance x 1, Duration: 300]",
                    p1.getActiveEffects().toString());
            game.run("tick 1");
            // Discards uniforms recorded so far, so the next drain holds only this overlay's.
            VertexCounter.drainShaders();
            assertEquals(Map.of("unheroex_death_totem(minecraft:textures/atlas/blocks.png)", 8), activation());
            // DrainProgress 1.0 draws the totem fully drained.
            assertTrue(VertexCounter.drainShaders().get("unheroex:death_totem").contains("DrainProgress(float)[1.0]"));
        }
    }
}
