/*
 * Checks the periodic coin toss: while a coin is held in a hand, the server sends the player a
 * Toss packet each interval, 180 ticks at the 9-second default. tossAfter pins the exact tick by
 * asserting silence for one tick fewer and a toss on the next. The hands field follows which hands
 * hold a coin: 1 for main, 2 for off, 3 for both. The tests also cover a stored interval out of
 * range, short intervals, and the countdown restarting.
 */
package dev.minetia.unheroex;

import dev.minetia.unheroex.client.CoinAnimation;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CoinTossTest {
    /** Runs ticks - 1 ticks without a toss, then one more, and returns the toss it sent. */
    private static String tossAfter(Game game, int ticks) {
        // Silence through ticks - 1 and a toss on the very next tick make the interval exact, not
        // just an upper bound.
        none(game.run("tick " + (ticks - 1)), "Toss[");
        return line(game.run("tick"), "-> p1: Toss[");
    }

    @Test
    void heldCoinTossesEachIntervalAndTheClientPlaysIt() throws Exception {
        try (Game game = new Game()) {
            // No coin, no toss, even well past an interval.
            none(game.run("join p1", "tick 200"), "Toss[");
            game.run("give unheroex:moneda main");
            // A main-hand coin at the default interval tosses with hands=1 and a 24-tick duration.
            assertTrue(tossAfter(game, 180).endsWith("Toss[entityId=" + game.player("p1").getId() + ", hands=1, duration=24]"));
            var client = Game.client().player;
            // Age is -1 while nothing plays, so a non-negative age shows the client took the
            // packet.
            assertTrue(CoinAnimation.age(client, client.getMainArm(), 0) >= 0, "the client plays the toss");
            game.run("give unheroex:moneda off");
            assertTrue(tossAfter(game, 180).contains("hands=3"));
            game.run("clear", "give unheroex:moneda off");
            assertTrue(tossAfter(game, 180).contains("hands=2"));
            game.run("/unheroex intervalo 2");
            // 2 seconds is 40 ticks.
            tossAfter(game, 40);
            none(game.run("clear", "tick 200"), "Toss[");
        }
    }

    @Test
    void storedIntervalOutsideItsRangeFallsBackToNineSeconds() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1");
            // One value below and one above the allowed 1..86400 range.
            for (int stored : new int[]{-1, 86401}) {
                game.player("p1").getPersistentData().putInt(CoinTimer.SECONDS, stored);
                line(game.run("/unheroex intervalo"), "Tu moneda se anima cada 9 segundos.");
            }
            game.run("give unheroex:moneda main");
            tossAfter(game, 180);
            // Set just after a toss, a 1 s interval waits at full for the running 24-tick toss; its own
            // tosses last the whole 20-tick interval.
            game.run("/unheroex intervalo 1");
            // 24 ticks: the running 24-tick toss finishes before the 1-second interval counts, and
            // tosses are cut to the 20-tick interval.
            assertTrue(tossAfter(game, 24).endsWith("hands=1, duration=20]"));
            tossAfter(game, 20);
        }
    }

    @Test
    void countdownRestartsOnHandChangeCoinLossRelogAndDeath() throws Exception {
        try (Game game = new Game()) {
            // Adding the off-hand coin at tick 100 restarts the countdown, so the next toss comes
            // a full 180 ticks later, with hands=3.
            game.run("join p1", "give unheroex:moneda main", "tick 100", "give unheroex:moneda off");
            assertTrue(tossAfter(game, 180).contains("hands=3"));
            // Clearing loses the coin; giving coins back starts a fresh 180-tick countdown.
            game.run("tick 100", "clear", "tick", "give unheroex:moneda main", "give unheroex:moneda off");
            tossAfter(game, 180);
            // The interval survives a relog and a death; the countdown starts again.
            game.run("/unheroex intervalo 2", "tick 20", "leave", "join p1");
            tossAfter(game, 40);
            game.run("tick 20", "die");
            // The stored interval of 2 seconds survives death, while the countdown restarts.
            assertEquals(2, CoinTimer.intervalSeconds(game.player("p1")));
            tossAfter(game, 40);
        }
    }
}
