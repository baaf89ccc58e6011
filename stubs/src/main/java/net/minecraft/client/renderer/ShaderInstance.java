// Stand-in for Minecraft's ShaderInstance: a core shader's JSON definition and the uniforms it declares.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /** Reads assets/<namespace>/shaders/core/<path>.json; a missing file throws FileNotFoundException. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        this.name = name;
        this.vertexFormat = vertexFormat;
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/core/" + name.getPath() + ".json");
        JsonObject json;
        try (Reader reader = provider.getResourceOrThrow(file).openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (json.has("uniforms")) for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject u = element.getAsJsonObject();
            int count = u.has("count") ? u.get("count").getAsInt() : 1;
            float[] values = new float[u.has("values") ? u.getAsJsonArray("values").size() : 0];
            for (int i = 0; i < values.length; i++) values[i] = u.getAsJsonArray("values").get(i).getAsFloat();
            String uniform = u.get("name").getAsString();
            uniforms.put(uniform, new Uniform(uniform, u.get("type").getAsString(), count, values));
        }
    }

    /** The declared uniform, or a dummy whose setters do nothing. */
    public AbstractUniform safeGetUniform(String name) { Uniform uniform = uniforms.get(name); return uniform != null ? uniform : DUMMY; }

    /** Stand-in only: every declared uniform by name, in file order. */
    public Map<String, Uniform> uniforms() { return Collections.unmodifiableMap(uniforms); }

    public String getName() { return name.toString(); }
}
