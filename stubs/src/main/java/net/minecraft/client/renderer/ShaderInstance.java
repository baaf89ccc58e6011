// Stand-in for Minecraft's ShaderInstance: a core shader's JSON definition, its two GLSL programs, and the uniforms they declare.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexCounter;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private static final Pattern DECLARATION = Pattern.compile("(?m)^\\s*uniform\\s+\\w+\\s+(\\w+)\\s*;");
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /** Reads assets/<namespace>/shaders/core/<path>.json and the .vsh and .fsh programs that its "vertex" and "fragment"
     * name (namespace:path, minecraft when none is given); a missing file throws FileNotFoundException. As the game links
     * them, a uniform that the json lists is live only when a program declares it. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        this.name = name;
        this.vertexFormat = vertexFormat;
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/core/" + name.getPath() + ".json");
        JsonObject json;
        try (Reader reader = provider.getResourceOrThrow(file).openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Set<String> declared = new HashSet<>();
        for (String stage : new String[]{"vertex", "fragment"}) {
            ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
            try (BufferedReader reader = provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(program.getNamespace(),
                    "shaders/core/" + program.getPath() + (stage.equals("vertex") ? ".vsh" : ".fsh"))).openAsReader()) {
                Matcher m = DECLARATION.matcher(reader.lines().collect(Collectors.joining("\n")));
                while (m.find()) declared.add(m.group(1));
            }
        }
        if (json.has("uniforms")) for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject u = element.getAsJsonObject();
            int count = u.has("count") ? u.get("count").getAsInt() : 1;
            float[] values = new float[u.has("values") ? u.getAsJsonArray("values").size() : 0];
            for (int i = 0; i < values.length; i++) values[i] = u.getAsJsonArray("values").get(i).getAsFloat();
            String uniform = u.get("name").getAsString();
            if (declared.contains(uniform)) uniforms.put(uniform, new Uniform(uniform, u.get("type").getAsString(), count, values));
        }
    }

    /** The live uniform, or a dummy whose setters do nothing. */
    public AbstractUniform safeGetUniform(String name) { Uniform uniform = uniforms.get(name); return uniform != null ? uniform : DUMMY; }

    /** Binds the shader for a draw: the live uniforms that were set go into this frame's draw record. */
    public void apply() {
        VertexCounter.shader(getName(), uniforms.values().stream().filter(Uniform::wasSet).map(Uniform::toString).collect(Collectors.joining(", ")));
    }

    /** Stand-in only: every live uniform by name, in file order. */
    public Map<String, Uniform> uniforms() { return Collections.unmodifiableMap(uniforms); }

    public String getName() { return name.toString(); }
}
