/*
 * Runs the solar ray power end to end through scripted Game sessions. A short tap of solar_ray
 * fires a SolarProjectile, holding it channels a beam, and server checks decide whether a cast may
 * start. The helpers parse entity ids from "spawned" output, list the projectiles still alive in
 * the player's level, and pick the last frame summary. Two plain unit tests cover RayTiming and
 * RayPower.canHit.
 */
package dev.minetia.unheroex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.RayClient;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

import static dev.minetia.unheroex.Game.count;
import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SolarRayTest {
    /**
     * Each script line is one Game command: an op player takes the amulet in the main hand, uses
     * it, and one tick lets the form start.
     */
    private static final String AMULET_ON = "join p1 op\ngive unheroex:amuleto main\nuse\ntick 1";
    /**
     * The key is held for a single tick and then released, which RayTiming counts as a tap.
     */
    private static final String TAP = "key solar_ray down\ntick 1\nkey solar_ray up";
    /**
     * The player-arm render entry with its vertex count, matched verbatim inside frame summaries.
     */
    private static final String ARM = "entity_translucent(minecraft:textures/entity/player/wide/steve.png)=48";

    private static int spawned(List<String> out) {
        String l = line(out, "spawned ");
        // Takes the text between " id " and " at ", so a line like "spawned zombie id 42 at ..."
        // gives 42.
        return Integer.parseInt(l.substring(l.indexOf(" id ") + 4, l.indexOf(" at ")));
    }

    private static List<SolarProjectile> shots(ServerPlayer p) {
        // Removed entities are filtered out, so a projectile that hit something or expired no
        // longer counts.
        return StreamSupport.stream(p.serverLevel().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof SolarProjectile && !e.isRemoved()).map(e -> (SolarProjectile) e).toList();
    }

    /** The last frame summary printed. */
    private static String lastFrame(List<String> out) {
        // The reduce keeps the last match, and orElseThrow fails the test if no frame line was
        // printed.
        return out.stream().filter(l -> l.startsWith("frame ")).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void tapFiresASolarProjectileThatHitsAndBurnsTheZombie() throws Exception {
        try (Game game = new Game()) {
            int zombie = spawned(game.run(AMULET_ON, "spawn zombie 0 0 6", "look 0 0"));
            ServerPlayer p = game.player("p1");
            List<String> out = game.run("key solar_ray down", "tick 2", "key solar_ray up", "tick 2");
            // The held=true input packet must reach the server before the held=false one.
            assertTrue(out.indexOf(line(out, "<- p1: Input[held=true]")) < out.indexOf(line(out, "<- p1: Input[held=false]")));
            line(out, "sound minecraft:entity.blaze.shoot");
            // A Visual with channel=false marks a fired shot rather than a beam.
            line(out, "-> p1: Visual[entityId=" + p.getId() + ", channel=false, end=(0.50, 65.62, 1.50), eyes=60]");
            List<SolarProjectile> shot = shots(p);
            assertEquals(1, shot.size());
            // From the hand point (right of the eyes, lower), 1.4 blocks a tick along the look (+z at yaw 0).
            Vec3 hand = RayOrigin.hand(p, 1);
            assertEquals(hand.x, shot.getFirst().getX(), 1e-9);
            assertEquals(hand.y, shot.getFirst().getY(), 1e-9);
            // Yaw 0 and pitch 0 look along +z, so the per-tick motion is exactly (0, 0, 1.4).
            assertEquals(0, shot.getFirst().getDeltaMovement().distanceTo(new Vec3(0, 0, 1.4)), 1e-9);

            out = game.run("tick 4");
            // The hit deals 8.0 indirect magic damage and bursts 8 end_rod particles.
            line(out, "damage zombie#" + zombie + ": 8.0 (indirectMagic)");
            line(out, "particles end_rod x8");
            Entity target = p.level().getEntity(zombie);
            // A 4 s burn is 80 ticks at 20 ticks a second, and a few have already burned down by
            // the time this runs.
            assertTrue(target.getRemainingFireTicks() > 70 && target.getRemainingFireTicks() <= 80, "burns 4 s");
            assertTrue(shot.getFirst().isRemoved());
        }
    }

    @Test
    void shotsEndAtTheGroundOrAfterFiftyTicksAndTapsAreFourTicksApart() throws Exception {
        try (Game game = new Game()) {
            // Pitch 80 aims steeply down, so the shot meets the ground before reaching the zombie
            // at z 3.
            int zombie = spawned(game.run(AMULET_ON, "spawn zombie 0 0 3", "look 0 80"));
            ServerPlayer p = game.player("p1");
            List<String> out = game.run(TAP, "tick 4");
            // The y of ", 64.00, " is the ground surface where the impact particles appear.
            assertTrue(line(out, "particles end_rod x8").contains(", 64.00, "), "ends at the ground");
            none(out, "damage zombie#" + zombie);
            assertTrue(shots(p).isEmpty());

            // Into the open air: gone after 50 ticks. A second tap within 4 ticks fires nothing.
            out = game.run("look 0 -30", TAP, "tick 1", TAP, "tick 2");
            assertEquals(1, count(out, "sound minecraft:entity.blaze.shoot"));
            SolarProjectile shot = shots(p).getFirst();
            // Ticks until the shot's age reaches exactly 50: it must still live then and be gone
            // one tick later, without impact particles.
            out = new ArrayList<>(game.run("tick " + (50 - shot.tickCount)));
            assertFalse(shot.isRemoved());
            out.addAll(game.run("tick 1"));
            assertTrue(shot.isRemoved());
            none(out, "particles end_rod");
        }
    }

    @Test
    void holdingChannelsTheBeamUntilRelease() throws Exception {
        try (Game game = new Game()) {
            // The beam leaves the right hand (0.34 right of the eyes): the zombie stands in its line.
            int zombie = spawned(game.run(AMULET_ON, "spawn zombie -0.3 0 6", "look 0 0"));
            List<String> out = game.run("key solar_ray down", "tick 30");
            assertEquals(1, count(out, "sound minecraft:block.beacon.activate"));
            none(out, "blaze.shoot");
            // Channels from the 6th held tick: a visual every other tick, ending on the zombie's box.
            assertEquals(12, count(out, "channel=true, end=(0.16, 65.30, 6.20), eyes=60]"));
            // Three hits of 4.0 take the zombie from 20 health to the 8.0 checked below.
            assertEquals(3, count(out, "damage zombie#" + zombie + ": 4.0 (indirectMagic)"));
            none(out, "channel=false");
            assertEquals(8.0F, ((LivingEntity) game.player("p1").level().getEntity(zombie)).getHealth());
            out = game.run("key solar_ray up", "tick 2");
            // Release sends a last channel=false visual at the same end point; a hold this long
            // fires no shot.
            line(out, "channel=false, end=(0.16, 65.30, 6.20), eyes=60]");
            none(out, "blaze.shoot");
        }
    }

    @Test
    void beamStopsAtTheGroundAndAtBeamRange() throws Exception {
        try (Game game = new Game()) {
            // The zombie at z 40 lies past the beam's 32-block reach, so it must take no damage.
            int zombie = spawned(game.run(AMULET_ON, "spawn zombie -0.3 0 40", "look 0 0", "key solar_ray down", "tick 3"));
            List<String> out = game.run("tick 20");
            none(out, "damage zombie#" + zombie);
            // 32 blocks from the hand point at z 0.92.
            line(out, "channel=true, end=(0.16, 65.30, 32.92)");
            out = game.run("look 0 30", "tick 3");
            // The list is reversed so line() matches the newest channel visual, taken after the
            // look change.
            assertTrue(line(out.reversed(), "channel=true").contains(", 64.00, "), "cut at the ground");
        }
    }

    @Test
    void noCastWithoutAmuletOrAsSpectatorAndAConflictWarnsOncePerPress() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "look 0 0");
            ServerPlayer p = game.player("p1");
            // The server's own checks, past the client's: no amulet, then spectator mode.
            RayPower.input(p, true);
            List<String> out = new ArrayList<>(game.run("tick 10"));
            game.run("give unheroex:amuleto main", "use", "tick 1");
            p.setGameMode(GameType.SPECTATOR);
            RayPower.input(p, true);
            out.addAll(game.run("tick 10"));
            // The hold is released before returning to survival, so the next press starts a fresh
            // cast.
            RayPower.input(p, false);
            none(out, "beacon.activate");
            none(out, "Visual[");

            p.setGameMode(GameType.SURVIVAL);
            // With a coin in slot 5 the cast is refused with an action-bar warning, shown once
            // across the whole 30-tick hold.
            out = game.run("give unheroex:moneda slot 5", "key solar_ray down", "tick 30", "key solar_ray up", "tick 2");
            assertEquals(1, count(out, "[p1 action bar] Hay mucho poder en este cuerpo."));
            none(out, "beacon.activate");
            // A new press warns once again, so the warning counts presses, not ticks.
            out = game.run("key solar_ray down", "tick 2", "key solar_ray up", "tick 2");
            assertEquals(1, count(out, "[p1 action bar] Hay mucho poder en este cuerpo."));
            none(out, "blaze.shoot");
        }
    }

    @Test
    void castEndsWhenNoHeldPacketCameFor25Ticks() throws Exception {
        try (Game game = new Game()) {
            game.run(AMULET_ON, "look 0 0");
            // A single held=true packet with nothing after it: the cast lasts 25 ticks and ends
            // with channel=false on the 26th.
            RayPower.input(game.player("p1"), true);
            List<String> out = game.run("tick 25");
            none(out, "channel=false");
            out = game.run("tick 1");
            line(out, "channel=false");
            out = game.run("tick 10");
            none(out, "Visual[");
        }
    }

    @Test
    void rayVisualsDrawTheBeamTheProjectileAndTheHand() throws Exception {
        try (Game game = new Game()) {
            game.run(AMULET_ON, "look 0 0");
            var local = Game.client().player;
            List<String> out = game.run("key solar_ray down", "tick 10");
            // Channeling: beam (RayBeamRenderer) and palm energy, 48 each, and the arm through the PlayerRenderer.
            String frame = lastFrame(out);
            // lightning=96 is the beam's 48 vertices plus the palm energy's 48.
            assertTrue(frame.contains("lightning=96") && frame.contains(ARM), frame);
            assertTrue(RayClient.glow(local) > 0);
            // The RenderHandEvent is posted directly; a canceled event means the mod draws the
            // main hand itself.
            RenderHandEvent hand = new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(),
                    Game.client().renderBuffers().bufferSource(), 0, 1, ItemStack.EMPTY);
            NeoForge.EVENT_BUS.post(hand);
            assertTrue(hand.isCanceled(), "the main-hand render is taken over");

            // A tap upward: once the hand pose has ended, the projectile alone draws (SolarProjectileRenderer).
            out = game.run("key solar_ray up", "tick 20", "look 0 -30", TAP, "tick 12");
            // After 20 released ticks the hand pose is over, so only the projectile's 48 lightning
            // vertices remain.
            assertTrue(lastFrame(out).endsWith("vertices {lightning=48}"), lastFrame(out));

            // With solarRayVisuals off there is no lightning and no glow, but a hold still draws
            // the arm.
            out = game.run("set solarRayVisuals false", "tick 1");
            none(out, "lightning");
            assertEquals(0, RayClient.glow(local));
            out = game.run("key solar_ray down", "tick 10");
            assertTrue(lastFrame(out).endsWith("vertices {" + ARM + "}"), lastFrame(out));
        }
    }

    @Test
    void rayTimingTellsTapsFromHoldsAndFadesTheGlow() {
        // tap is true from 0 through HOLD_TICKS while the flag is false; a negative count or a
        // true flag gives false.
        assertTrue(RayTiming.tap(0, false));
        assertTrue(RayTiming.tap(RayTiming.HOLD_TICKS, false));
        assertFalse(RayTiming.tap(RayTiming.HOLD_TICKS + 1, false));
        assertFalse(RayTiming.tap(-1, false));
        assertFalse(RayTiming.tap(2, true));
        // glow saturates at 1 by 60, gives 0.5 at 10, and clamps negatives to 0.
        assertEquals(1F, RayTiming.glow(60));
        assertEquals(0.5F, RayTiming.glow(10));
        assertEquals(0F, RayTiming.glow(-5));
    }

    @Test
    void canHitOnlyLiveLivingOthersThatAreNotSpectators() throws Exception {
        try (Game game = new Game()) {
            int zombie = spawned(game.run("join p2", "join p1", "spawn zombie 0 0 3"));
            ServerPlayer p1 = game.player("p1"), p2 = game.player("p2");
            ServerLevel level = p1.serverLevel();
            // The arrow is an entity that is not living, so it must not be hit.
            Entity shaft = level.getEntity(spawned(game.run("spawn arrow " + p2.getId() + " 0 0 2")));
            Entity target = level.getEntity(zombie);
            assertTrue(RayPower.canHit(p1, target));
            assertTrue(RayPower.canHit(p1, p2));
            assertFalse(RayPower.canHit(p1, p1));
            assertFalse(RayPower.canHit(p1, shaft));
            p2.setGameMode(GameType.SPECTATOR);
            assertFalse(RayPower.canHit(p1, p2));
            // A discarded entity is no longer live and so cannot be hit.
            target.discard();
            assertFalse(RayPower.canHit(p1, target));
        }
    }
}
