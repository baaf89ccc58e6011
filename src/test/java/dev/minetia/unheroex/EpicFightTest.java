/*
 * Runs the Game with the Epic Fight mod loaded and checks two things. An "epic-attacking" flag
 * holds back the coin's toss, the solar ray input and the flight camera until it is cleared. The
 * Modo X key adds the suit overlay to the client patch and a second press removes it.
 */
package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;

/** Epic Fight's busy state holds the powers back; Modo X puts its suit overlay on the patch. */
class EpicFightTest {
    @Test
    void attackingHoldsBackTossRayAndCamera() throws Exception {
        try (Game game = new Game("epicfight")) {
            // Two hundred ticks with the flag on send no toss; one tick after clearing it the toss
            // goes out.
            List<String> out = game.run("join p1", "give unheroex:moneda main", "flag epic-attacking on", "tick 200");
            none(out, "Toss[");
            line(game.run("flag epic-attacking off", "tick 1"), "-> p1: Toss[entityId=1, hands=1, duration=24]");

            out = game.run("clear", "give unheroex:amuleto main", "use", "tick 12", "flag epic-attacking on",
                    "key solar_ray down", "tick 2", "key solar_ray up", "fly on", "input 1 0 0", "tick 10");
            // While attacking, neither flight input nor a camera distance is reported; clearing
            // the flag brings the camera back at 4.0.
            none(out, "Input[");
            none(out, "camera distance");
            line(game.run("flag epic-attacking off", "tick 1"), "camera distance 4.0");
        }
    }

    @Test
    void modeXPutsTheSuitOverlayOnTheClientPatch() throws Exception {
        try (Game game = new Game("epicfight")) {
            List<String> out = game.run("join p1", "give unheroex:moneda main", "tick 1", "key mode_x press", "tick 3", "state");
            line(out, "epic fight patch (client): state idle, decoration overlays [unheroex:mode_x_suit=\"UN HEROE X suit overlay\" rendering "
                    + "armor_cutout_no_cull(unheroex:textures/entity/mode_x_epic_0.png)");
            // A second press 30 ticks later leaves the patch with no overlays.
            line(game.run("tick 30", "key mode_x press", "tick 3", "state"), "epic fight patch (client): state idle, decoration overlays []");
        }
    }
}
