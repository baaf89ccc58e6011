package dev.minetia.unheroex;

import java.util.List;

import dev.minetia.unheroex.client.AmuletFlightAnimation;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 9: without the optional mods the amulet toggles from the hand, and nothing counts as busy, downed or animated. */
class OptionalModsAbsentTest {
    @Test
    void withoutTheModsEverythingFallsBack() throws Exception {
        try (Game game = new Game()) {
            List<String> out = game.run("join p1", "give unheroex:amuleto main", "tick 1", "tooltip", "use", "/unheroex diagnostico");
            line(out, "tooltip: Clic derecho: activa o desactiva la transformación.");
            assertTrue(game.player("p1").hasEffect(ModeX.AMULET_MALE));
            assertTrue(game.player("p1").getMainHandItem().is(UnHeroeX.AMULET.get()));
            line(out, "Curios disponible: No · Collar equipado: No");

            line(game.run("fly on", "input 1 0 0", "tick 10"), "camera distance");
            LocalPlayer local = Game.client().player;
            assertTrue(AmuletFlightAnimation.amount(local, local.tickCount) > 0);

            line(game.run("clear", "give unheroex:moneda main", "tick 181"), "-> p1: Toss[");
        }
    }
}
