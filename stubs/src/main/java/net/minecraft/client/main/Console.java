// Part of the stand-in game (not a Minecraft class): where the game's console output goes.
package net.minecraft.client.main;

import java.util.function.Consumer;

public final class Console {
    private static Consumer<String> sink = line -> System.out.println(line);

    private Console() {}

    public static void print(String line) { sink.accept(line); }

    /** Tests read the output by replacing the sink. */
    public static void setSink(Consumer<String> newSink) { sink = newSink; }

}
