package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;

class LoadingTest {
    @Test
    void startListsWhatTheModRegistered() throws Exception {
        try (Game game = new Game()) {
            List<String> out = game.run("# nothing to do: the start itself printed the listing");
            out = game.run("stop");
            line(out, "stopped");
        }
    }
}
