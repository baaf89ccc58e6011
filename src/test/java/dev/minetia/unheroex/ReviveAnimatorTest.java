package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A bleeding player's flight camera and an animated player's flight pose and free-fall camera yield. */
class ReviveAnimatorTest {
    /** Climbs for 40 ticks, then falls for 20: the camera distance at the end of the fall. */
    private static double fall(Game game) {
        return FlightVisualsTest.camera(game.run("fly on", "input 0 0 1", "tick 40", "input 0 0 0", "fly off", "tick 20"))[0];
    }

    @Test
    void bleedingHoldsTheCameraAndAnotherAnimationTheFlightPose() throws Exception {
        try (Game game = new Game("playerrevive", "playeranimator")) {
            List<String> out = game.run("join p1", "give unheroex:amuleto main", "use", "tick 2", "flag bleeding on",
                    "fly on", "input 1 0 0", "tick 10");
            none(out, "camera distance");
            line(game.run("flag bleeding off", "tick 1"), "camera distance 4.0");

            // A free fall after flight speeds up and widens the camera; another animation holds the flight pose, and
            // with it that fall's camera, back; once it ends the next fall widens it again.
            assertTrue(fall(game) > 4.4);
            game.run("flag animating on");
            assertTrue(fall(game) < 4.05);
            game.run("flag animating off");
            assertTrue(fall(game) > 4.4);
        }
    }
}
