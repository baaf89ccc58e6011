// Stand-in for Minecraft's Language: the en_us translations read from each namespace's lang file on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {}

    /**
     * Only en_us is read, and each namespace's keys go into one static map, so a later load
     * overwrites an equal key; the game instead goes through the instance from
     * Language.getInstance().
     */
    public static void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                TRANSLATIONS.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file for " + namespace, e);
        }
    }

    public static boolean has(String key) { return TRANSLATIONS.containsKey(key); }

    public static String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
