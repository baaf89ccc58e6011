package dev.minetia.unheroex;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** The forms and styles through death, dimension change, relog and a second player. */
class TransformationLifecycleTest {
    private final Game game = new Game();

    @AfterEach
    void stop() throws Exception { game.close(); }

    @Test
    void formsAndStylesLiveThroughDeathTravelAndRelog() {
        // Amulet style violet and female, suit gold, coin every 5 seconds, Modo X on.
        game.run("join p1", "give unheroex:amuleto main", "tick 1", "sneak on", "key mode_x press", "tick 1",
                "click Violeta", "click Masculino", "click Guardar", "tick 2", "give unheroex:moneda main", "key mode_x press", "tick 1",
                "click Dorado", "click Guardar", "sneak off", "/unheroex intervalo 5", "tick 2", "key mode_x press", "tick 2");
        ServerPlayer old = game.player("p1");
        assertTrue(old.hasEffect(ModeX.MODE));
        String id = "[entityId=" + old.getId();
        none(game.run("die", "tick 1"), "Effective");
        List<String> out = game.run("tick 1");
        ServerPlayer p = game.player("p1");
        assertNotSame(old, p);
        assertFalse(p.hasEffect(ModeX.MODE) || AmuletItem.active(p));
        assertEquals(List.of(4, 3, true, 5), List.of(ModeX.color(p), AmuletStyle.color(p),
                p.getPersistentData().getBoolean("unheroex_amulet_female"), CoinTimer.intervalSeconds(p)));
        line(out, "-> p1: Effective" + id);
        line(out, "-> p1: AmuletState" + id + ", variant=-1");
        line(out, "-> p1: State" + id + ", color=3, female=true]");
        line(out, "-> p1: State" + id + ", active=false, color=4]");
        // Another dimension keeps the form and resyncs.
        game.run("key mode_x press", "tick 2", "dimension the_nether");
        out = game.run("tick 2");
        assertTrue(p.hasEffect(ModeX.MODE));
        line(out, "-> p1: Effective" + id);
        line(out, "-> p1: State" + id + ", active=true, color=4]");
        // Leaving and joining again resyncs.
        out = game.run("dimension overworld", "leave", "join p1", "tick 2");
        id = "[entityId=" + game.player("p1").getId();
        line(out, "-> p1: Effective" + id);
        line(out, "-> p1: State" + id + ", active=true, color=4]");
        // A second player gets p1's state as tracking starts, and Modo X at its next resend.
        out = game.run("join p2", "tick 1");
        line(out, "-> p2: Effective" + id);
        line(out, "-> p2: AmuletState" + id + ", variant=-1");
        line(out, "-> p2: State" + id + ", color=3, female=true]");
        line(game.run("tick 20"), "-> p2: State" + id + ", active=true, color=4]");
    }

    @Test
    void onlyACloneWithoutDeathCarriesTheForm() {
        game.run("join p1", "give unheroex:amuleto main", "use", "tick 1");
        ServerPlayer p = game.player("p1");
        // Modo X wins over a form; the female form over the male one.
        p.addEffect(new MobEffectInstance(ModeX.MODE, -1));
        p = p.getServer().getPlayerList().respawn(p, true);
        assertTrue(p.hasEffect(ModeX.MODE));
        assertFalse(AmuletItem.active(p));
        p.removeEffect(ModeX.MODE);
        p.addEffect(new MobEffectInstance(ModeX.AMULET_MALE, -1));
        p.addEffect(new MobEffectInstance(ModeX.AMULET_FEMALE, -1));
        p = p.getServer().getPlayerList().respawn(p, true);
        assertTrue(p.hasEffect(ModeX.AMULET_FEMALE) && !p.hasEffect(ModeX.AMULET_MALE) && !p.hasEffect(ModeX.MODE));
        // Two ticks later the returned player is resynced, still in its form.
        line(game.run("tick 2"), "-> p1: AmuletState[entityId=" + p.getId() + ", variant=1");
    }
}
