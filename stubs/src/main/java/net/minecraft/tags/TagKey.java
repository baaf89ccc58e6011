// Stand-in for Minecraft's TagKey: a named tag of a registry, read from data/<ns>/tags/<registry>/<path>.json.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /**
     * The ids the tag file lists on the class path, then in each world datapack (the game folder's datapacks/, by name),
     * merged unless a file says "replace": true; a missing file is an empty tag, as in the game.
     */
    public Set<ResourceLocation> values() {
        Set<ResourceLocation> ids = new HashSet<>();
        String path = "data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/" + location.getPath() + ".json";
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) read(in, ids);
            MinecraftServer server = MinecraftServer.current();
            Path packs = server == null ? null : server.getGameDir().resolve("datapacks");
            if (packs == null || !Files.isDirectory(packs)) return ids;
            List<Path> files;
            try (Stream<Path> list = Files.list(packs)) { files = list.sorted().map(pack -> pack.resolve(path)).filter(Files::isRegularFile).toList(); }
            for (Path file : files) try (InputStream pack = Files.newInputStream(file)) { read(pack, ids); }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    private static void read(InputStream in, Set<ResourceLocation> ids) {
        JsonObject tag = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        if (tag.has("replace") && tag.get("replace").getAsBoolean()) ids.clear();
        for (JsonElement e : tag.getAsJsonArray("values")) ids.add(ResourceLocation.parse(e.getAsString()));
    }
}
