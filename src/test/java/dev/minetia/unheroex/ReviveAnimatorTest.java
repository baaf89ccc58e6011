package dev.minetia.unheroex;

import java.util.List;

import dev.minetia.unheroex.client.AmuletFlightAnimation;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 9, job 4: a bleeding player's flight camera and an animated player's flight pose yield. */
class ReviveAnimatorTest {
    @Test
    void bleedingHoldsTheCameraAndAnotherAnimationTheFlightPose() throws Exception {
        try (Game game = new Game("playerrevive", "playeranimator")) {
            List<String> out = game.run("join p1", "give unheroex:amuleto main", "use", "tick 2", "flag bleeding on",
                    "fly on", "input 1 0 0", "tick 10");
            none(out, "camera distance");
            line(game.run("flag bleeding off", "tick 1"), "camera distance 4.0");

            LocalPlayer local = Game.client().player;
            assertTrue(AmuletFlightAnimation.amount(local, local.tickCount) > 0);
            game.run("flag animating on", "tick 1");
            assertEquals(0, AmuletFlightAnimation.amount(local, local.tickCount));
        }
    }
}
