/*
 * Runs the game in a private class loader that reports optional mods as installed but refuses
 * their packages, then checks that each bridge to them fails closed. Broken builds that loader,
 * sends the console into a list and drives the game's Main through reflection. run returns only
 * the lines printed since it was called, and close stops the game before deleting the temporary
 * folder. Each try block uses a fresh Broken, so the three scenarios share no loaded class or
 * static state.
 */
package dev.minetia.unheroex;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each optional mod is reported loaded but its classes are missing (as with an incompatible version), so
 * every bridge's lookup fails: Curios turns unavailable, Epic Fight counts everyone busy, PlayerRevive everyone
 * downed, Player Animator every player animated. The mod's classes are untouched.
 */
class OptionalModsBrokenTest {
    /** The game in a class loader of its own, which loads the mod and stand-ins afresh and lacks the named packages. */
    private static final class Broken implements AutoCloseable {
        private final List<String> output = new ArrayList<>();
        private final ClassLoader loader;
        /**
         * Game folder for this instance only; close deletes it.
         */
        private final Path folder = Files.createTempDirectory("unheroex-broken");
        private final Method execute;
        private final Object main;

        Broken(List<String> mods, String... hidden) throws Exception {
            // The loader reads from the game's own code location and delegates everything else to
            // the test's loader.
            loader = new URLClassLoader(new URL[]{Main.class.getProtectionDomain().getCodeSource().getLocation()}, Broken.class.getClassLoader()) {
                @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    synchronized (getClassLoadingLock(name)) {
                        // Hidden prefixes are refused before any other lookup, so the mod's bridge
                        // lookups see those classes as missing.
                        for (String prefix : hidden) if (name.startsWith(prefix)) throw new ClassNotFoundException(name);
                        Class<?> found = findLoadedClass(name);
                        // Classes found at this loader's location are defined here rather than by
                        // the parent, so the game and its static state are loaded afresh; any
                        // other class goes to the parent.
                        if (found == null && findResource(name.replace('.', '/') + ".class") != null) found = findClass(name);
                        return found != null ? found : super.loadClass(name, resolve);
                    }
                }
            };
            // The sink is set on this loader's copy of Console before Main is built, so lines
            // printed while starting are also captured in output.
            loader.loadClass("net.minecraft.client.main.Console").getMethod("setSink", Consumer.class).invoke(null, (Consumer<String>) output::add);
            Class<?> type = loader.loadClass("net.minecraft.client.main.Main");
            main = type.getConstructor(Path.class, List.class).newInstance(folder, mods);
            execute = type.getMethod("execute", String.class);
        }

        List<String> run(String... lines) throws Exception {
            int from = output.size();
            // Lines run in order, each one through the reflected execute method.
            for (String line : lines) execute.invoke(main, line);
            // A copy is returned, so output printed later does not change a list that has already
            // been handed out.
            return List.copyOf(output.subList(from, output.size()));
        }

        /** The client's flight pose blend for its own player, as the pose mixin reads it. */
        float flightPose() throws Exception {
            // Reflection is needed because these classes belong to this loader, not to the test's;
            // the player's tickCount is passed as the float time argument.
            Object client = loader.loadClass("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
            Object player = client.getClass().getField("player").get(client);
            return (float) loader.loadClass("dev.minetia.unheroex.client.AmuletFlightAnimation")
                    .getMethod("amount", loader.loadClass("net.minecraft.world.entity.player.Player"), float.class)
                    .invoke(null, player, player.getClass().getField("tickCount").getInt(player));
        }

        @Override public void close() throws Exception {
            run("stop");
            try (Stream<Path> files = Files.walk(folder)) {
                // Reverse order puts each file before the folder holding it, so every folder is
                // empty when it is deleted.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
            }
        }
    }

    @Test
    void bridgesWhoseLookupFailsFailClosed() throws Exception {
        // Curios and Epic Fight count as installed but are hidden. The tooltip and diagnostic
        // report Curios as unavailable, and with the coin no toss appears in 200 ticks.
        try (Broken game = new Broken(List.of("curios", "epicfight"), "top.theillusivec4.", "yesman.epicfight.")) {
            List<String> out = game.run("join p1", "give unheroex:amuleto main", "tick 1", "tooltip", "use", "/unheroex diagnostico");
            line(out, "tooltip: Clic derecho: activa o desactiva la transformación.");
            line(out, "-> p1: AmuletState[entityId=1, variant=0");
            line(out, "Curios disponible: No · Collar equipado: No");
            none(game.run("clear", "give unheroex:moneda main", "tick 200"), "Toss[");
        }
        try (Broken game = new Broken(List.of("playerrevive"), "team.creative.playerrevive.")) {
            // With PlayerRevive hidden, no camera distance line is printed while flying.
            none(game.run("join p1", "give unheroex:amuleto main", "use", "tick 2", "fly on", "input 1 0 0", "tick 10"), "camera distance");
        }
        try (Broken game = new Broken(List.of("playeranimator"), "dev.kosmx.playerAnim.")) {
            // With Player Animator hidden the camera still reports, but the flight pose reads 0.
            line(game.run("join p1", "give unheroex:amuleto main", "use", "tick 2", "fly on", "input 1 0 0", "tick 10"), "camera distance");
            assertEquals(0, game.flightPose());
        }
    }
}
