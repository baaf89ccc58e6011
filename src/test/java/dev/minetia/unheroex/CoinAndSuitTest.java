package dev.minetia.unheroex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexCounter;

import dev.minetia.unheroex.client.AmuletSuit;
import dev.minetia.unheroex.client.CoinAnimation;
import dev.minetia.unheroex.client.ModeXClient;
import dev.minetia.unheroex.client.ModeXSuit;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** The helpers that the unwoven client mixins call (coin in hand, suit layers). */
class CoinAndSuitTest {
    private final Game game = new Game();

    @AfterEach
    void stop() throws Exception { game.close(); }

    @Test
    void coinTossRunsOnATwentyFourTickTimelineInTheCoinHand() {
        game.run("join p1", "give unheroex:moneda main", "tick 1");
        LocalPlayer me = client().player;
        ItemStack coin = me.getMainHandItem();
        assertTrue(CoinAnimation.applies(me, coin, ItemDisplayContext.FIRST_PERSON_LEFT_HAND));
        assertFalse(CoinAnimation.applies(me, coin, ItemDisplayContext.GUI) || CoinAnimation.applies(me, new ItemStack(Items.TOTEM_OF_UNDYING),
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND));
        // A 12-tick toss runs at double speed: 3 ticks in, it is at 6 of 24, in the arm's dip.
        CoinAnimation.accept(new UnHeroeX.Toss(me.getId(), 1, 12));
        game.run("tick 3");
        assertEquals(6.0, CoinAnimation.age(me, HumanoidArm.RIGHT, 0));
        assertEquals(-1.0, CoinAnimation.age(me, HumanoidArm.LEFT, 0));
        assertEquals(-0.32 * Math.sin(Math.PI * 3 / 4), CoinAnimation.gesture(me, HumanoidArm.RIGHT, 0), 1.0E-6);
        // The coin rises along y in first person, along z in third (frame partial 1: age 8, progress 5/18).
        float lift = 0.56F * (5 / 18F) * (13 / 18F);
        PoseStack first = new PoseStack(), third = new PoseStack();
        CoinAnimation.transform(me, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, first);
        CoinAnimation.transform(me, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, third);
        assertEquals(List.of(0F, lift, 0F), List.of(first.last().pose().m30(), first.last().pose().m31(), first.last().pose().m32()));
        assertEquals(List.of(0F, 0F, lift), List.of(third.last().pose().m30(), third.last().pose().m31(), third.last().pose().m32()));
        game.run("tick 9");
        assertEquals(-1.0, CoinAnimation.age(me, HumanoidArm.RIGHT, 0));
        // Tosses with no coin hand, more than both hands, or a duration outside 1..24 are dropped: the running one goes on.
        CoinAnimation.accept(new UnHeroeX.Toss(me.getId(), 1, 24));
        for (int[] bad : new int[][]{{0, 24}, {4, 24}, {1, 0}, {1, 25}}) CoinAnimation.accept(new UnHeroeX.Toss(me.getId(), bad[0], bad[1]));
        game.run("tick 2");
        assertEquals(2.0, CoinAnimation.age(me, HumanoidArm.RIGHT, 0));
        // A swing cancels a toss for good.
        me.swinging = true;
        assertEquals(-1.0, CoinAnimation.age(me, HumanoidArm.RIGHT, 0));
        me.swinging = false;
        assertEquals(-1.0, CoinAnimation.age(me, HumanoidArm.RIGHT, 0));
    }

    /** Draws the layers and first-person arms as the suit mixin does, and returns the vertices per render type. */
    private static Map<String, Integer> draw(ModeXSuit suit, AmuletSuit amulet) {
        LocalPlayer me = client().player;
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        int light = 15728880;
        suit.render(new PoseStack(), buffers, light, me, 0, 0, 0, me.tickCount, 0, 0);
        amulet.render(new PoseStack(), buffers, light, me, 0, 0, 0, me.tickCount, 0, 0);
        suit.hand(new PoseStack(), buffers, light, me, true);
        amulet.hand(new PoseStack(), buffers, light, me, false);
        buffers.endBatch();
        return VertexCounter.drain();
    }

    private static void assertInvisibleDrawsNothing(ModeXSuit suit, AmuletSuit amulet) {
        client().player.setInvisible(true);
        assertEquals(Map.of(), draw(suit, amulet));
        client().player.setInvisible(false);
    }

    @Test
    void suitLayersDrawOnlyWhileTheirFormIsOn() {
        game.run("join p1", "give unheroex:moneda main", "tick 1");
        PlayerRenderer renderer = (PlayerRenderer) client().getEntityRenderDispatcher().getRenderer(client().player);
        ModeXSuit suit = new ModeXSuit(renderer, false);
        AmuletSuit amulet = new AmuletSuit(renderer, false);
        assertEquals(Map.of(), draw(suit, amulet));
        game.run("key mode_x press", "tick 2");
        Set<String> modeX = Set.of("entity_cutout_no_cull(unheroex:textures/entity/mode_x_suit_0.png)");
        assertEquals(modeX, draw(suit, amulet).keySet());
        assertInvisibleDrawsNothing(suit, amulet);
        game.run("tick 30", "key mode_x press", "tick 2");
        assertEquals(Map.of(), draw(suit, amulet));
        // The amulet's form: its own suit, larger for the female variant (hair and cape).
        game.run("clear", "give unheroex:amuleto main", "use", "tick 1");
        String white = "entity_cutout_no_cull(minecraft:textures/block/white_concrete.png)";
        Map<String, Integer> male = draw(suit, amulet);
        assertEquals(Set.of(white), male.keySet());
        game.run("tick 10", "use", "tick 10", "sneak on", "use", "sneak off", "tick 10", "use", "tick 1");
        assertTrue(draw(suit, amulet).get(white) > male.get(white));
        assertInvisibleDrawsNothing(suit, amulet);
        // The style panel's preview shows the panel's form, whatever the player wears.
        ModeXClient.previewPlayer = client().player.getUUID();
        assertEquals(modeX, draw(suit, amulet).keySet());
        ModeXClient.previewPlayer = null;
    }
}
