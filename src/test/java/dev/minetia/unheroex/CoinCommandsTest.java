/*
 * Drives the /unheroex command through the Game harness, which runs scripted console lines against
 * a world and returns the chat, packet and action-bar lines they produce, then checks that text.
 * Each test opens its own Game in try-with-resources, so the world closes even when an assertion
 * fails. The tests cover which help lines each player sees, the per-player coin interval with its
 * default, reset and refusals, the personal diagnosis report, and deactivation. For deactivation
 * they check its effect on the active form, the state sent to the client, amulet flight and the
 * coin countdown.
 */
package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.count;
import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CoinCommandsTest {
    @Test
    void helpListsOperatorLinesOnlyForOperators() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1");
            // The bare command and both subcommand names each print the full help, so every help
            // line is counted three times.
            List<String> out = game.run("/unheroex", "/unheroex help", "/unheroex ayuda");
            assertEquals(3, count(out, "[p1 chat] UN HEROE X · Ayuda"));
            assertEquals(3, count(out, "[p1 chat] /unheroex intervalo <segundos> · Cambiar el intervalo: de 1 a 86400 segundos."));
            assertEquals(3, count(out, "[p1 chat] Controles: tecla de poder"));
            // none asserts that no output line contains the text: a player without op sees no
            // operator lines.
            none(out, "configurar global");
            none(out, "configurar jugador");
            // p2 joins as an operator, and its help then carries both configure lines.
            out = game.run("join p2 op", "/unheroex ayuda");
            line(out, "[p2 chat] /unheroex configurar global · Editar poderes para todos");
            line(out, "[p2 chat] /unheroex configurar jugador <jugador> · Editar poderes individuales");
        }
    }

    @Test
    void intervalShowsSetsResetsAndRefuses() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1");
            // With nothing stored for the player, the interval reads as the 9-second default.
            line(game.run("/unheroex intervalo"), "[p1 chat] Tu moneda se anima cada 9 segundos.");
            line(game.run("/unheroex intervalo 30"), "[p1 chat] Intervalo de tu moneda: 30 segundos.");
            line(game.run("/unheroex intervalo"), "cada 30 segundos");
            // restablecer drops the stored 30 and falls back to the 9-second default.
            line(game.run("/unheroex intervalo restablecer"), "Intervalo de tu moneda: 9 segundos.");
            // 0 fails the argument's lower bound of 1 before the command body runs, so the
            // interval stays at 9, as the next line checks.
            line(game.run("/unheroex intervalo 0"), "[p1 chat] [error] Integer must not be less than 1, found 0");
            line(game.run("/unheroex intervalo"), "cada 9 segundos");
            // From the console there is no player to own an interval, so the command is refused.
            line(game.run("console /unheroex intervalo"), "[Server] [error] A player is required");
        }
    }

    @Test
    void diagnosisReportsAndSeesTheCoin() throws Exception {
        try (Game game = new Game()) {
            String report = line(game.run("join p1", "/unheroex diagnostico"), "[p1 chat] UN HEROE X · Diagnóstico personal");
            // Each fragment must appear in the single report line; the failure message names the
            // fragment that is missing.
            for (String part : List.of("Forma: Sin transformación", "Dimensión: minecraft:overworld",
                    "Curios disponible: No · Collar equipado: No", "Moneda en inventario: No · Amuleto en inventario: No",
                    "Permiso de vuelo: No · Volando: No", "Límite configurado de vuelo: 0.62 bloques/tick"))
                assertTrue(report.contains(part), part);
            // Giving a coin changes only the coin flag of the report.
            line(game.run("give unheroex:moneda main", "/unheroex diagnostico"), "Moneda en inventario: Sí · Amuleto en inventario: No");
        }
    }

    @Test
    void deactivateClearsModeXResyncsAndRestartsTheCoin() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1", "give unheroex:moneda main", "key mode_x press", "tick 100");
            assertTrue(game.player("p1").hasEffect(ModeX.MODE));
            // Deactivation sends both states to the client: the amulet's (variant -1, not flying)
            // and Mode X's (inactive).
            List<String> out = game.run("/unheroex desactivar");
            line(out, "-> p1: AmuletState[entityId=" + game.player("p1").getId() + ", variant=-1, flying=false");
            line(out, "-> p1: State[entityId=" + game.player("p1").getId() + ", active=false");
            line(out, "[p1 chat] Transformaciones desactivadas.");
            assertFalse(game.player("p1").hasEffect(ModeX.MODE));
            line(game.run("/unheroex diagnostico"), "Forma: Sin transformación");
            // Deactivation restarts the coin countdown: at the 9-second default that is 180 ticks,
            // so nothing in 179 ticks and a toss on the next one.
            none(game.run("tick 179"), "Toss[");
            line(game.run("tick"), "-> p1: Toss[");
        }
    }

    @Test
    void deactivateEndsAmuletFlightUnlessSomethingElseGrantsIt() throws Exception {
        try (Game game = new Game()) {
            // use main turns the amulet on; fly on starts the flight the amulet grants.
            game.run("join p1", "give unheroex:amuleto main", "use main", "tick 2", "fly on", "tick");
            line(game.run("/unheroex diagnostico"), "Forma: Amuleto masculino");
            game.run("/unheroex desactivar", "tick");
            assertFalse(game.player("p1").getAbilities().flying);
            // The landing must reach the client player as well, not just the server one.
            assertFalse(Game.client().player.getAbilities().flying, "the client lands too");
            // The 10 ticks let the amulet's use cooldown pass before it is turned on again.
            game.run("tick 10", "use main", "tick 2", "fly on", "tick");
            // With mayfly granted from outside the amulet, deactivation must leave the flight
            // running.
            game.player("p1").getAbilities().mayfly = true;
            game.run("/unheroex desactivar", "tick");
            assertTrue(game.player("p1").getAbilities().flying, "flight granted otherwise is kept");
        }
    }
}
