/*
 * Drives scripted game sessions to check that the personal visual-settings screen edits a working
 * copy of the options. Nothing reaches CompatibilityConfig until Guardar, and Cancelar drops the
 * edits. A second test checks that the "config" line opens the registered ConfigurationScreen.
 */
package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SettingsScreensTest {
    @Test
    void personalSettingsToggleStepSaveAndCancel() throws Exception {
        try (Game game = new Game()) {
            // The command answers p1 with a Personal packet, and the screen opens on the following
            // tick, so "tick" comes before "screen".
            line(game.run("join p1", "/unheroex configurar"), "-> p1: Personal[]");
            List<String> out = game.run("tick", "screen");
            line(out, "screen \"UN HEROE X · Mis efectos visuales\" (PersonalVisualScreen)");
            line(out, "button \"Cámara suave: Sí\"");
            // Buttons are clicked by their current label: Cámara suave flips from Sí to No, and
            // the Viento click steps 9 to 12.
            out = game.run("click Cámara suave: Sí", "click Viento: 9", "screen");
            line(out, "button \"Cámara suave: No\"");
            line(out, "button \"Viento: 12\"");
            assertEquals(9, CompatibilityConfig.WIND_POINTS.get(), "nothing is written before Guardar");
            game.run("click Guardar");
            assertNull(Game.client().screen);
            assertFalse(CompatibilityConfig.FLIGHT_CAMERA.get());
            assertEquals(12, CompatibilityConfig.WIND_POINTS.get());
            out = game.run("/unheroex configurar personal", "tick", "screen");
            line(out, "button \"Cámara suave: No\"");
            line(out, "button \"Viento: 12\"");
            // These edits are made on the reopened screen and then thrown away by Cancelar.
            game.run("click Viento: 12", "click Pose de vuelo: Sí", "click Cancelar");
            assertNull(Game.client().screen);
            assertEquals(12, CompatibilityConfig.WIND_POINTS.get());
            assertTrue(CompatibilityConfig.FLIGHT_POSE.get());
            // Reopening shows the saved values: wind stays 12, and the pose toggle made before
            // Cancelar does not show as No.
            out = game.run("/unheroex configurar", "tick", "screen");
            line(out, "button \"Viento: 12\"");
            none(out, "Pose de vuelo: No");
        }
    }

    @Test
    void configLineOpensTheRegisteredConfigScreen() throws Exception {
        try (Game game = new Game()) {
            List<String> out = game.run("config", "screen");
            line(out, "(ConfigurationScreen)");
        }
    }
}
