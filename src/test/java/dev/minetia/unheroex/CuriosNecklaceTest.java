package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** With Curios the amulet is worn in the necklace slot and the power key drives it from there. */
class CuriosNecklaceTest {
    @Test
    void amuletGoesIntoTheNecklaceAndThePowerKeyDrivesIt() throws Exception {
        try (Game game = new Game("curios")) {
            List<String> out = game.run("join p1", "give unheroex:amuleto main", "tick 1", "tooltip", "use", "tick 10");
            line(out, "tooltip: Clic derecho: equipa el collar");
            line(out, "[p1 action bar] Collar equipado.");
            assertTrue(game.player("p1").getMainHandItem().isEmpty());
            assertFalse(AmuletItem.active(game.player("p1")));

            out = game.run("give unheroex:amuleto main", "use");
            line(out, "[p1 action bar] No hay un espacio de collar libre.");
            assertTrue(game.player("p1").getMainHandItem().is(UnHeroeX.AMULET.get()));

            // A coin carried anywhere conflicts with the worn necklace, so the key may not turn the amulet on.
            out = game.run("clear", "give unheroex:moneda slot 5", "tick 10", "key mode_x press", "tick 2");
            line(out, "Hay mucho poder en este cuerpo.");
            assertFalse(AmuletItem.active(game.player("p1")));

            out = game.run("clear", "tick 10", "key mode_x press", "tick 2", "/unheroex diagnostico");
            assertTrue(game.player("p1").hasEffect(ModeX.AMULET_MALE));
            line(out, "Curios disponible: Sí · Collar equipado: Sí");
        }
    }
}
