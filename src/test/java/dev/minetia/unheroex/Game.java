package dev.minetia.unheroex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Console;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test helper: the stand-in game in a fresh folder, driven by console lines as the README's run command drives it.
 * Each test class runs in its own JVM, so the optional mods named here hold for the whole class.
 */
final class Game implements AutoCloseable {
    final Path folder;
    private final List<String> mods;
    private final List<String> output = new ArrayList<>();
    /** What the start printed (the loader's listing). */
    final List<String> started;
    private Main main;

    Game(String... mods) {
        try {
            folder = Files.createTempDirectory("unheroex-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.mods = List.of(mods);
        Console.setSink(output::add);
        main = new Main(folder, this.mods);
        started = List.copyOf(output);
    }

    /** Runs the lines (a line may hold several, separated by newlines) and returns what they printed. */
    List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) for (String part : line.split("\n")) main.execute(part);
        return List.copyOf(output.subList(from, output.size()));
    }

    /** Stops the game and starts it again on the same folder. */
    void restart() {
        main.execute("stop");
        main = new Main(folder, mods);
    }

    ServerPlayer player(String name) { return main.server().getPlayerList().getPlayerByName(name); }

    static Minecraft client() { return Minecraft.getInstance(); }

    /** The first printed line that contains the text, failing when none does. */
    static String line(List<String> out, String text) {
        return out.stream().filter(l -> l.contains(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no line with \"" + text + "\" in:\n" + String.join("\n", out)));
    }

    static void none(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(l -> l.contains(text)), () -> "unexpected \"" + text + "\" in:\n" + String.join("\n", out));
    }

    static long count(List<String> out, String text) { return out.stream().filter(l -> l.contains(text)).count(); }

    @Override
    public void close() throws IOException {
        main.execute("stop");
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
        }
    }
}
