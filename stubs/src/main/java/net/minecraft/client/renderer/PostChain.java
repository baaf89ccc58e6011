// Stand-in for Minecraft's PostChain: a post-processing effect read from JSON, run over the main render target.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.Reader;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class PostChain implements AutoCloseable {
    private static int processedEverywhere;
    private final RenderTarget screenTarget;
    private final ResourceLocation location;
    private final int passes;
    private int width;
    private int height;
    private int processed;
    private boolean closed;

    /** A missing file throws FileNotFoundException; bad JSON, or JSON with no "passes" array, JsonSyntaxException. */
    public PostChain(TextureManager textures, ResourceProvider resources, RenderTarget screenTarget, ResourceLocation location)
            throws IOException {
        this.screenTarget = screenTarget;
        this.location = location;
        JsonElement json;
        try (Reader reader = resources.getResourceOrThrow(location).openAsReader()) {
            json = JsonParser.parseReader(reader);
        }
        if (!json.isJsonObject() || !json.getAsJsonObject().has("passes") || !json.getAsJsonObject().get("passes").isJsonArray())
            throw new JsonSyntaxException(location + " has no \"passes\" array");
        passes = json.getAsJsonObject().getAsJsonArray("passes").size();
        width = screenTarget.width;
        height = screenTarget.height;
    }

    public void resize(int width, int height) { this.width = width; this.height = height; }

    /** Runs every pass; it draws into its own targets, so the main target is no longer bound for writing afterwards. */
    public void process(float partialTick) {
        if (closed) throw new IllegalStateException(location + " is closed");
        processed++;
        synchronized (PostChain.class) { processedEverywhere++; }
        screenTarget.unbindWrite();
    }

    @Override public void close() { closed = true; }

    public String getName() { return location.toString(); }

    public int width() { return width; }
    public int height() { return height; }
    public int processed() { return processed; }
    public static synchronized int processedEverywhere() { return processedEverywhere; }
}
