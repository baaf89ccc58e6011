// Stand-in for Minecraft's CompoundTag: a typed key/value map that saves as JSON in the game folder.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private record Value(char kind, Object value) implements Tag {
        public Tag copy() { return this; }
    }

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putInt(String key, int v) { tags.put(key, new Value('i', v)); }
    public void putLong(String key, long v) { tags.put(key, new Value('l', v)); }
    public void putFloat(String key, float v) { tags.put(key, new Value('f', v)); }
    public void putDouble(String key, double v) { tags.put(key, new Value('d', v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, new Value('b', v ? 1 : 0)); }
    public void putString(String key, String v) { tags.put(key, new Value('s', v)); }

    private Number number(String key) {
        return tags.get(key) instanceof Value v && v.value instanceof Number n ? n : 0;
    }

    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return number(key).intValue() != 0; }
    public String getString(String key) { return tags.get(key) instanceof Value v && v.value instanceof String s ? s : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public CompoundTag merge(CompoundTag other) {
        // Each key from other replaces the whole value here; Minecraft merges recursively when
        // both sides hold a compound under the same key.
        other.tags.forEach((k, v) -> tags.put(k, v.copy()));
        return this;
    }

    /** Each value is written as "kind:value" so that its type survives the round trip. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        tags.forEach((k, v) -> json.add(k, v instanceof CompoundTag c ? c.toJson()
                : new JsonPrimitive(((Value) v).kind + ":" + ((Value) v).value)));
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonObject()) { tag.put(e.getKey(), fromJson(e.getValue().getAsJsonObject())); continue; }
            String text = e.getValue().getAsString();
            String value = text.substring(2);
            switch (text.charAt(0)) {
                case 'i', 'b' -> tag.tags.put(e.getKey(), new Value(text.charAt(0), Integer.parseInt(value)));
                case 'l' -> tag.putLong(e.getKey(), Long.parseLong(value));
                case 'f' -> tag.putFloat(e.getKey(), Float.parseFloat(value));
                case 'd' -> tag.putDouble(e.getKey(), Double.parseDouble(value));
                default -> tag.putString(e.getKey(), value);
            }
        }
        return tag;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        // Prints key=value pairs with booleans as true or false; Minecraft prints SNBT instead,
        // such as {key:1b}.
        StringBuilder out = new StringBuilder("{");
        tags.forEach((k, v) -> out.append(out.length() > 1 ? ", " : "").append(k).append('=')
                .append(v instanceof Value value ? (value.kind == 'b' ? (Integer) value.value != 0 : value.value) : v));
        return out.append('}').toString();
    }
}
