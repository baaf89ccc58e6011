package dev.minetia.unheroex;

import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.minetia.unheroex.client.ModeXClient;

import net.minecraft.client.renderer.PostChain;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** The power key with the coin or the amulet; the power conflict and Modo X's buffs. */
class ModeXTest {
    private final Game game = new Game();

    @AfterEach
    void stop() throws Exception { game.close(); }

    private static List<Integer> amplifiers(ServerPlayer p, List<Holder<MobEffect>> effects) {
        return effects.stream().map(e -> p.getEffect(e) == null ? -1 : p.getEffect(e).getAmplifier()).toList();
    }

    @Test
    void powerKeyWithTheCoinTogglesModoX() {
        // The amulet's form is on, but the amulet itself is no longer carried.
        game.run("join p1", "give unheroex:amuleto main", "use", "tick 1", "give unheroex:moneda main");
        ServerPlayer p = game.player("p1");
        String id = "entityId=" + p.getId();
        List<String> out = game.run("key mode_x press", "tick 2");
        line(out, "<- p1: Toggle[]");
        line(out, "-> p1: State[" + id + ", active=true, color=0]");
        line(out, "-> p1: Toss[" + id + ", hands=1, duration=24]");
        assertTrue(p.hasEffect(ModeX.MODE) && !AmuletItem.active(p));
        assertEquals(List.of(8, 8, 2, 1, 2, 0), amplifiers(p, List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST,
                MobEffects.MOVEMENT_SPEED, MobEffects.JUMP, MobEffects.DIG_SPEED, MobEffects.REGENERATION)));
        assertEquals(0, ModeXClient.COLORS.get(client().player.getUUID()));
        // The blue ring: dust on every other frame for 40 ticks; a press while the toss runs does nothing.
        out = game.run("tick 10", "key mode_x press", "tick 40");
        long rings = count(out, "particles {dust=24}");
        assertTrue(rings >= 19 && rings <= 21, "ring frames: " + rings);
        none(out, "active=false");
        assertEquals(8, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        none(game.run("tick 10"), "dust");
        // Once the toss is over a press turns it off, with one more toss.
        out = game.run("key mode_x press", "tick 2");
        line(out, "-> p1: State[" + id + ", active=false, color=0]");
        line(out, "-> p1: Toss[" + id + ", hands=1, duration=24]");
        assertFalse(p.hasEffect(ModeX.MODE));
        // Coin and amulet both carried: the conflict, and nothing turns on.
        out = game.run("give unheroex:amuleto slot 5", "tick 24", "key mode_x press", "tick 2");
        line(out, "[p1 action bar] Hay mucho poder en este cuerpo.");
        line(out, "particles electric_spark x28");
        line(out, "sound minecraft:item.trident.thunder");
        assertFalse(p.hasEffect(ModeX.MODE));
    }

    @Test
    void powerKeyWithTheAmuletOnlyTogglesItsForm() {
        game.run("join p1", "give unheroex:amuleto main", "tick 1");
        ServerPlayer p = game.player("p1");
        line(game.run("key mode_x press", "tick 2"), "-> p1: AmuletState[entityId=" + p.getId() + ", variant=0");
        // A press within 10 ticks of the last one does nothing; a later one turns the form off.
        none(game.run("key mode_x press", "tick 2"), "AmuletState");
        assertTrue(p.hasEffect(ModeX.AMULET_MALE));
        line(game.run("tick 8", "key mode_x press", "tick 2"), "-> p1: AmuletState[entityId=" + p.getId() + ", variant=-1");
        assertFalse(AmuletItem.active(p) || p.hasEffect(ModeX.MODE));
    }

    @Test
    void conflictAlwaysRefusesButSpeaksOncePerTenTicks() {
        game.run("join p1", "give unheroex:amuleto main", "give unheroex:moneda off", "tick 1");
        ServerPlayer p = game.player("p1");
        // The amulet's use, then the power key two ticks later: both refused, one message.
        assertEquals(1, count(game.run("use", "key mode_x press", "tick 2"), "Hay mucho poder"));
        assertEquals(1, count(game.run("tick 8", "use"), "Hay mucho poder"));
        assertFalse(AmuletItem.active(p) || p.hasEffect(ModeX.MODE));
        // The coin alone raises no conflict.
        game.run("clear", "give unheroex:moneda main");
        assertFalse(PowerConflict.reject(p));
    }

    @Test
    void buffsAreRenewedOnlyWhenRunningOut() {
        game.run("join p1", "give unheroex:moneda main", "set modeX.jumpLevel 0", "set modeX.hasteLevel 10", "key mode_x press", "tick 2");
        ServerPlayer p = game.player("p1");
        assertEquals(List.of(-1, 9), amplifiers(p, List.of(MobEffects.JUMP, MobEffects.DIG_SPEED)));
        // Just before a 10-tick refresh: 10 ticks left is renewed to 30, 11 is kept; regeneration is renewed from 20 to 120.
        while (p.tickCount % 10 != 9) game.run("tick");
        List<Holder<MobEffect>> effects = List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST, MobEffects.REGENERATION);
        int[] durations = {11, 12, 21};
        for (int i = 0; i < 3; i++) {
            p.removeEffect(effects.get(i));
            p.addEffect(new MobEffectInstance(effects.get(i), durations[i], i < 2 ? 8 : 0));
        }
        game.run("tick");
        assertEquals(List.of(30, 11, 120), effects.stream().map(e -> p.getEffect(e).getDuration()).toList());
    }

    /** ModeXRenderMixin runs ModeXClient.render after each level render: inside the aura it runs the mode_x post chain. */
    @Test
    void filterRunsTheModeXPostChainInsideTheAura() {
        game.run("join p1", "give unheroex:moneda main", "key mode_x press", "tick 3");
        int before = PostChain.processedEverywhere();
        ModeXClient.render(1.0F);
        assertEquals(before + 1, PostChain.processedEverywhere(), "shaders/post/mode_x.json loads and runs");
        assertSame(client().getMainRenderTarget(), RenderTarget.boundForWrite());
        game.run("set modeXFilter false");
        ModeXClient.render(1.0F);
        assertEquals(before + 1, PostChain.processedEverywhere());
    }
}
