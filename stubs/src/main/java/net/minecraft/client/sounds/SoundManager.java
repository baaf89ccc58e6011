// Stand-in for Minecraft's SoundManager: plays a sound when sounds.json names it (or it is the game's own), else
// warns as the game does.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.main.Console;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SoundManager {
    private final ResourceManager resources;
    /**
     * Sounds stay listed until stop is called; unlike Minecraft's sound engine, nothing ends them
     * when they finish.
     */
    private final List<SoundInstance> playing = new ArrayList<>();

    public SoundManager(ResourceManager resources) { this.resources = resources; }

    public List<SoundInstance> playing() { return playing; }

    public void play(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        // Minecraft-namespace sounds skip any lookup; others re-read sounds.json on each call
        // rather than using a loaded registry as Minecraft does.
        if (!id.getNamespace().equals("minecraft") && !known(id)) {
            Console.print("sound " + id + " missing: Unable to play unknown soundEvent");
            return;
        }
        playing.add(sound);
        Console.print("client sound " + id + (sound instanceof SimpleSoundInstance s
                ? String.format(Locale.ROOT, " (%s, volume %.2f, pitch %.2f)", s.isRelative() ? "ui" : s.getSource().name().toLowerCase(Locale.ROOT), s.getVolume(), s.getPitch()) : ""));
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) Console.print("client sound " + sound.getLocation() + " stopped");
    }

    /** Listed in its namespace's sounds.json, and every file it names is present. */
    private boolean known(ResourceLocation id) {
        try (Reader reader = resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "sounds.json")).openAsReader()) {
            JsonObject entry = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(id.getPath());
            if (entry == null) return false;
            for (var file : entry.getAsJsonArray("sounds")) {
                ResourceLocation name = ResourceLocation.parse(file.isJsonObject() ? file.getAsJsonObject().get("name").getAsString() : file.getAsString());
                if (resources.getResource(ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "sounds/" + name.getPath() + ".ogg")).isEmpty()) return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
