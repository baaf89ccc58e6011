package dev.minetia.unheroex;

import java.util.List;

import dev.minetia.unheroex.client.AmuletVisual;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** The amulet item without Curios, its powers and flight, its melee knockback. */
class AmuletTest {
    private final Game game = new Game();

    @AfterEach
    void stop() throws Exception { game.close(); }

    @Test
    void usingTheAmuletTogglesItsForm() {
        game.run("join p1", "give unheroex:amuleto main", "tick 1");
        ServerPlayer p = game.player("p1");
        List<String> out = game.run("use");
        assertTrue(p.hasEffect(ModeX.AMULET_MALE) && p.mayFly());
        line(out, "particles enchant x30");
        line(out, "sound minecraft:block.amethyst_block.resonate");
        line(out, "-> p1: AmuletState[entityId=" + p.getId() + ", variant=0");
        line(game.run("use"), "is cooling down");
        line(game.run("tick 10", "use"), "variant=-1");
        assertFalse(AmuletItem.active(p) || p.mayFly());
        // Sneaking flips the variant without toggling.
        line(game.run("tick 10", "sneak on", "use"), "[p1 action bar] Versión del traje: femenina.");
        assertFalse(AmuletItem.active(p));
        line(game.run("use"), "is cooling down");
        game.run("sneak off", "tick 10", "use");
        assertTrue(p.hasEffect(ModeX.AMULET_FEMALE));
        out = game.run("tooltip");
        line(out, "tooltip: Clic derecho: activa o desactiva la transformación.");
        line(out, "tooltip: Agacharse + clic derecho: cambiar versión del traje.");
    }

    @Test
    void amuletGivesBuffsAndFlight() {
        game.run("join p1", "give unheroex:amuleto main", "tick 1", "use", "tick 1");
        ServerPlayer p = game.player("p1");
        assertEquals(List.of(5, 3, 1, 0), List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST, MobEffects.MOVEMENT_SPEED,
                MobEffects.REGENERATION).stream().map(e -> p.getEffect(e).getAmplifier()).toList());
        List<String> out = game.run("fly on", "input 1 0 0", "tick 40");
        assertTrue(p.getAbilities().flying && p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // The speed sent is measured from the movement.
        assertTrue(out.stream().anyMatch(l -> l.matches("-> p1: AmuletState.*flying=true, speed=0\\.[1-5].*")), String.join("\n", out));
        assertTrue(AmuletVisual.flying(client().player) && AmuletVisual.variant(client().player) == 0);
        // Off: the attribute flight ends, and with it the flying.
        out = game.run("input 0 0 0", "use", "tick 2");
        line(out, "variant=-1, flying=false");
        assertFalse(p.getAbilities().flying || p.mayFly() || AmuletVisual.active(client().player));
        // One who may fly anyway keeps flying.
        p.getAbilities().mayfly = true;
        game.run("tick 10", "use", "fly on", "tick 10", "use", "tick 2");
        assertTrue(p.getAbilities().flying && !AmuletItem.active(p));
    }

    private int zombie() {
        String spawned = line(game.run("spawn zombie 1 0 0", "tick 1"), "spawned zombie id ");
        return Integer.parseInt(spawned.split(" ")[3]);
    }

    @Test
    void amuletPunchPushesHarder() {
        game.run("join p1", "tick 1");
        line(game.run("attack " + zombie()), "hit, motion (0.40, 0.40, 0.00)");
        game.run("give unheroex:amuleto main", "use");
        // Away from the player: the profile's 1.0 first, then the vanilla 0.4 halves it and adds its own.
        line(game.run("attack " + zombie()), "hit, motion (0.90, 0.40, 0.00)");
    }

    @Test
    void stateIsSentOnChangesOrEveryTwentyTicksAndFollowedByTheClient() {
        assertFalse(StateSyncPolicy.shouldSend(0, true, 0.50F, 0, true, 0.51F, 19));
        assertTrue(StateSyncPolicy.shouldSend(0, true, 0.50F, 0, true, 0.50F, 20));
        assertTrue(StateSyncPolicy.shouldSend(0, true, 0.02F, 0, true, 0.0F, 1));
        assertTrue(StateSyncPolicy.shouldSend(1, true, 0.0F, 0, true, 0.0F, 1));
        assertTrue(StateSyncPolicy.shouldSend(0, false, 0.0F, 0, true, 0.0F, 1));
        // p2 wears the amulet; p1's client watches it.
        game.run("join p1", "join p2", "give unheroex:amuleto main", "use", "tick 1");
        int id = game.player("p2").getId();
        Player seen = (Player) client().level.getEntity(id);
        String toP1 = "-> p1: AmuletState[entityId=" + id;
        assertEquals(2, count(game.run("tick 40"), toP1));
        assertEquals(0, AmuletVisual.variant(seen));
        // Flying goes out at once; a jump of ten blocks is capped at the profile's flight, then the stop is sent.
        line(game.run("fly on", "tick 1"), toP1 + ", variant=0, flying=true");
        assertTrue(AmuletVisual.flying(seen));
        line(game.run("tp 0.5 64 10.5", "tick 2"), toP1 + ", variant=0, flying=true, speed=0.62]");
        assertEquals(0.62F, AmuletVisual.speed(seen));
        line(game.run("tick 2"), toP1 + ", variant=0, flying=true, speed=0.0]");
        assertEquals(1, count(game.run("tick 20"), toP1));
        // Off: variant -1, then the end of its flight, then nothing more.
        List<String> out = game.run("use", "tick 40");
        line(out, toP1 + ", variant=-1");
        assertEquals(2, count(out, toP1));
        assertFalse(AmuletVisual.active(seen) || AmuletVisual.flying(seen));
    }

    @Test
    void paletteTintsBlueAndGoldPixelsOnly() {
        int blue = 0x803070C0, gold = 0xFFF3AE24, white = 0xFFF2F5EF;
        assertEquals(blue, AmuletPalette.tint(blue, 0));
        assertEquals(blue, AmuletPalette.tint(blue, 6));
        assertEquals(white, AmuletPalette.tint(white, 1));
        // Brightest channel 0xC0 = 192: 192/236 of style 1 (0xB82D49), the alpha kept.
        assertEquals(0x8096253B, AmuletPalette.tint(blue, 1));
        // A gold accent is not blue, but is on the list: 243/236 of style 4 (0xDEAC38).
        assertEquals(0xFFE5B13A, AmuletPalette.tint(gold, 4));
        // Blue above red by 30 or more, but green not above red: purple stays.
        assertEquals(0xFF6040C0, AmuletPalette.tint(0xFF6040C0, 2));
    }
}
