/*
 * Tests the pure rules under the Death Wolf feature: the saved progress record and its migration,
 * the effect policy, and the scene timeline. The Game harness is used only where a world is
 * needed, for loading an old data file, clearing mobs around a player and rendering the model
 * preview. preview records every vertex the wolf model draws, so clips can be compared as plain
 * lists of strings.
 */
package dev.minetia.unheroex;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.minetia.unheroex.DeathWolfEffectPolicy.Stamp;
import dev.minetia.unheroex.DeathWolfTimeline.Pose;
import dev.minetia.unheroex.client.BlockbenchWolfModel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.DeathWolfEffectPolicy.milestoneRescue;
import static dev.minetia.unheroex.DeathWolfEffectPolicy.unchanged;
import static org.junit.jupiter.api.Assertions.*;

/** The rules under the Death Wolf's scenes and commands that the console tests do not reach. */
class DeathWolfRulesTest {
    /**
     * Builds a progress record from its enabled flag, count, observed uses and appeared flag.
     */
    static DeathWolfProgress state(boolean enabled, int count, int observed, boolean appeared) { return new DeathWolfProgress(enabled, count, observed, appeared); }

    @Test
    void progressMigratesCountsAndAppearsOnce() {
        // Old saves are capped at 9 and enabled, with the appearance cleared; current ones are clamped.
        assertEquals(state(true, 9, 3, false), DeathWolfProgress.load(1, false, 15, 3, true));
        // Version 2 clamps count 99 to 15 and observed -4 to 0, keeping the enabled and appeared
        // flags.
        assertEquals(state(false, 15, 0, true), DeathWolfProgress.load(2, false, 99, -4, true));
        // Count -3 clamps to 0, and the appeared flag is cleared because the count is not the full
        // 15.
        assertEquals(state(true, 0, 5, false), DeathWolfProgress.load(2, true, -3, 5, true));
        DeathWolfProgress ten = state(true, 10, 3, false), full = state(true, 15, 3, false);
        // Observing the uses already recorded returns the same instance.
        assertSame(ten, ten.observe(3));
        // A rise from 3 to 9 uses adds 6 to 10, capped at 15.
        assertEquals(state(true, 15, 9, false), ten.observe(9));
        // Fewer uses only record the new number; the count does not fall.
        assertEquals(state(true, 10, 1, false), ten.observe(1));
        // Adding Integer.MAX_VALUE to 14 still yields 15, without overflow.
        assertEquals(state(true, 15, Integer.MAX_VALUE, false), state(true, 14, 0, false).observe(Integer.MAX_VALUE));
        // While disabled, the rise to 9 adds nothing; re-enabling at 12 records 12, so observing
        // 12 adds nothing either.
        assertEquals(state(true, 10, 12, false), ten.enabled(false, 3).observe(9).enabled(true, 12).observe(12));
        assertEquals(state(true, 15, 9, true), full.markAppeared().observe(9));
        assertTrue(full.ready() && !full.enabled(false, 3).ready());
        // markAppeared below the full count returns the same instance.
        assertSame(ten, ten.markAppeared());
        // Once appeared, the record is corrupted instead of ready, and disabling it ends the
        // corruption.
        assertTrue(full.markAppeared().corrupted() && !full.markAppeared().ready() && !full.markAppeared().enabled(false, 3).corrupted());
        // A record cannot be appeared with a count below 15.
        assertThrows(IllegalArgumentException.class, () -> state(true, 14, 0, true));
    }

    /**
     * A stamp varying only duration and amplifier; the three flags stay fixed.
     */
    static Stamp stamp(int duration, int amplifier) { return new Stamp(duration, amplifier, false, true, true); }

    @Test
    void effectPolicyFindsTheMilestoneAndUntouchedGrants() {
        DeathWolfProgress at14 = state(true, 14, 5, false);
        // A milestone is a rise in uses that brings the count to exactly 15: 14 plus 1, or 13 plus
        // 2.
        assertTrue(milestoneRescue(at14, 6) && milestoneRescue(state(true, 13, 5, false), 7));
        // Still short (12 plus 2), already full, already appeared, or disabled: no milestone.
        for (DeathWolfProgress no : List.of(state(true, 12, 5, false), state(true, 15, 4, false),
                state(true, 15, 4, true), at14.enabled(false, 5)))
            assertFalse(milestoneRescue(no, 7), no.toString());
        assertFalse(milestoneRescue(at14, 5) || milestoneRescue(null, 6));
        // Over 68 elapsed ticks, a duration drop of 68 or 69 counts as untouched; a drop of 70
        // does not.
        assertTrue(unchanged(stamp(900, 1), stamp(832, 1), 68) && unchanged(stamp(900, 1), stamp(831, 1), 68));
        // Neither does a drop of 71 over 71 ticks, a raised amplifier, or an effect that is gone.
        assertFalse(unchanged(stamp(900, 1), stamp(830, 1), 68) || unchanged(stamp(900, 1), stamp(829, 1), 71)
                || unchanged(stamp(900, 1), stamp(832, 2), 68) || unchanged(stamp(900, 1), null, 68));
        // The weakened regeneration keeps its 100-tick duration.
        assertEquals("minecraft:regeneration x 1, Duration: 100",
                DeathWolfEffects.weaken(new MobEffectInstance(MobEffects.REGENERATION, 100, 1)).toString());
    }

    @Test
    void dataMigratesAnOldSaveAndSkipsBadEntries() throws Exception {
        try (Game game = new Game()) {
            // An offline player's UUID comes from "OfflinePlayer:" plus the name, so the file can
            // name p1 before it joins.
            UUID p1 = UUID.nameUUIDFromBytes("OfflinePlayer:p1".getBytes(StandardCharsets.UTF_8));
            Path file = game.folder.resolve("data/unheroex_death_wolf.json");
            Files.createDirectories(file.getParent());
            // A save with no dataVersion, holding typed string values: p1 disabled at count 15 and
            // appeared, plus an entry keyed by a name that is not a UUID.
            Files.writeString(file, "{\"data\": {\"players\": {\"" + p1 + "\": {\"enabled\": \"b:0\", \"count\": \"i:15\", "
                    + "\"observedUses\": \"i:0\", \"appeared\": \"b:1\"}, \"someone\": {\"count\": \"i:3\"}}}}");
            game.run("join p1");
            // Loaded as the oldest version: enabled, count capped at 9, appearance cleared.
            assertEquals(state(true, 9, 0, false), DeathWolfData.get(game.player("p1").getServer()).progress(p1));
            game.restart();
            String saved = Files.readString(file);
            // After a restart the file is written at version 2 and the bad entry is gone.
            assertTrue(saved.contains("\"dataVersion\": \"i:2\"") && !saved.contains("someone"), saved);
        }
    }

    static Entity spawn(Game game, String line) {
        List<String> out = game.run(line);
        // The new entity's id is read from the spawn output.
        return game.player("p1").level().getEntity(Integer.parseInt(DeathWolfTest.id(out)));
    }

    @Test
    void clearingSparesNamedStrongAndTaggedMobs() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1");
            ServerPlayer p1 = game.player("p1");
            Entity named = spawn(game, "spawn zombie 3 0 0"), plain = spawn(game, "spawn zombie 5 0 0"), corner = spawn(game, "spawn zombie 20 0 20");
            named.setCustomName(Component.literal("Rex"));
            // An anonymous subclass with 200 max health stands in for a strong mob.
            Zombie strong = new Zombie(EntityType.ZOMBIE, p1.level()) {
                @Override public float getMaxHealth() { return 200.0F; }
            };
            strong.setPos(p1.getX() + 4, p1.getY(), p1.getZ());
            p1.level().addFreshEntity(strong);
            Entity namedArrow = spawn(game, "spawn arrow " + named.getId() + " 2 1 0"), playerArrow = spawn(game, "spawn arrow " + p1.getId() + " 2 1 1");
            Entity cornerArrow = spawn(game, "spawn arrow " + corner.getId() + " 2 1 -1");
            DeathWolfClearing.clear(p1);
            // Only the plain zombie and the arrow owned by the far zombie are removed; named and
            // strong mobs, the far zombie itself, and arrows from the named mob and from the
            // player remain.
            assertEquals(List.of(plain, cornerArrow), Stream.of(named, strong, plain, corner, namedArrow, playerArrow, cornerArrow).filter(Entity::isRemoved).toList());
            // A world datapack that adds zombies to the tag protects them too.
            Path tag = game.folder.resolve("datapacks/guard/data/unheroex/tags/entity_type/death_scene_protected.json");
            Files.createDirectories(tag.getParent());
            Files.writeString(tag, "{\"values\": [\"minecraft:zombie\"]}");
            // Spawned after the datapack tag is written, this zombie is spared by the tag alone.
            Entity tagged = spawn(game, "spawn zombie 5 0 0");
            DeathWolfClearing.clear(p1);
            assertFalse(tagged.isRemoved());
        }
    }

    @Test
    void timelineShapesTheScene() {
        // Before the start, at 240 ticks and for NaN, the scene is the empty pose.
        for (float age : new float[]{-0.5F, 240F, Float.NaN}) assertEquals(new Pose(0, 0, 0, 0, 0, 0, 0, 0), DeathWolfTimeline.at(age));
        assertEquals(new Pose(1, 1, 1, 1, 0.5F, 0, 0, 0), DeathWolfTimeline.at(120));
        // The flash is 0 at tick 65, peaks at 1 by tick 68 and is back to 0 by 78; opacity is half
        // at 228.
        assertEquals(List.of(0F, 1F, 0F, 0.5F), List.of(DeathWolfTimeline.at(65).flash(), DeathWolfTimeline.at(68).flash(),
                DeathWolfTimeline.at(78).flash(), DeathWolfTimeline.at(228).opacity()));
        // The distance starts at 2.45 and has closed by 0.55 at tick 32.
        assertEquals(2.45F - 0.55F, DeathWolfTimeline.distance(32));
        assertEquals(2.45F, DeathWolfTimeline.distance(0));
        // Transfer rises linearly from 0 at tick 20 to 1 at tick 60.
        assertEquals(List.of(0F, 0.5F, 1F), List.of(DeathWolfTimeline.transfer(20), DeathWolfTimeline.transfer(40), DeathWolfTimeline.transfer(60)));
    }

    /** Every vertex BlockbenchWolfModel's preview draws, with its render type, to a thousandth of a block. */
    static List<String> preview(String clip, float seconds) {
        List<String> drawn = new ArrayList<>();
        // Each buffer is a proxy: default methods run their own bodies, which can reach addVertex;
        // addVertex records the render type and its arguments times 1000, rounded; every other
        // call returns the proxy for chaining.
        MultiBufferSource.BufferSource out = new MultiBufferSource.BufferSource(new ByteBufferBuilder(256)) {
            @Override public VertexConsumer getBuffer(RenderType type) {
                return (VertexConsumer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{VertexConsumer.class}, (self, m, args) -> {
                    if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, args);
                    if (m.getName().equals("addVertex")) drawn.add(type + " " + Stream.of(args).map(v -> " " + Math.round((float) v * 1000)).toList());
                    return self;
                });
            }
        };
        // Age is in ticks, hence seconds times 20; 15728880 is the full-bright light value.
        new BlockbenchWolfModel().renderPreview(new PoseStack(), out, 15728880, seconds * 20, clip, true, new ItemStack(Items.TOTEM_OF_UNDYING));
        return drawn;
    }

    @Test
    void previewSelectsItsClip() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1");
            // A finished one-shot clip hands the rest to idle, and unknown names play idle.
            assertEquals(preview("idle", 1.8F), preview("threat", 5.0F));
            assertNotEquals(preview("idle", 1.0F), preview("threat", 3.0F));
            assertEquals(preview("idle", 0.5F), preview("nada", 0.5F));
            assertEquals(preview("idle", 1.0F), preview("capture", 13.0F));
            // The demo runs idle, walk, threat, blink, capture, idle over 25.2 seconds, and loops.
            assertEquals(preview("walk", 0.5F), preview("demo", 5.5F));
            assertNotEquals(preview("idle", 5.5F), preview("demo", 5.5F));
            // At 25.7 s the 25.2-second demo has looped to 0.5 s.
            assertEquals(preview("idle", 0.5F), preview("demo", 25.7F));
            // Capture runs the scene's timeline with the totem; other clips hold none.
            assertTrue(preview("demo", 13.0F).stream().anyMatch(v -> v.startsWith("unheroex_death_totem")));
            assertTrue(preview("capture", 5.0F).stream().anyMatch(v -> v.startsWith("unheroex_death_totem")));
            assertFalse(preview("demo", 5.5F).stream().anyMatch(v -> v.startsWith("unheroex_death_totem")));
        }
    }
}
