// Stand-in for NeoForge's ModConfigSpec: config values kept in memory, with range correction; set and save keep
// the new values for the rest of the run.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private static final List<ModConfigSpec> ALL = new ArrayList<>();
    private final List<ConfigValue<?>> values;
    private String fileName;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        ALL.add(this);
    }

    public static List<ModConfigSpec> all() { return ALL; }
    public List<ConfigValue<?>> values() { return values; }
    public String fileName() { return fileName; }
    public boolean isLoaded() { return fileName != null; }
    public void markLoaded(String fileName) { this.fileName = fileName; }

    /** Stands for writing the file: the values already live in memory. */
    public void save() { for (ConfigValue<?> value : values) value.save(); }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String section) { path.add(section); return this; }
        public Builder push(List<String> sections) { path.addAll(sections); return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            for (int i = 0; i < count; i++) path.removeLast();
            return this;
        }
        /**
         * The comment lines are dropped here, whereas NeoForge attaches them to the next defined
         * value and writes them into the config file.
         */
        public Builder comment(String... lines) { return this; }

        private String key(String name) { return String.join(".", path) + (path.isEmpty() ? "" : ".") + name; }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(key(name), defaultValue)); }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(key(name), defaultValue, v -> v, Object::toString));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(key(name), defaultValue, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(key(name), defaultValue, min, max)); }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<T, T> correct;
        private final Function<String, ?> parse;
        T value, saved;

        @SuppressWarnings("unchecked")
        ConfigValue(String path, T defaultValue, Function<T, T> correct, Function<String, ?> parse) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.correct = correct;
            this.parse = parse;
            this.value = this.saved = defaultValue;
        }

        @Override public T get() { return value; }
        public List<String> getPath() { return Arrays.asList(path.split("\\.")); }
        public String key() { return path; }
        public void set(T newValue) { value = correct.apply(newValue); }
        public void save() { saved = value; }

        /** Sets the value from text, as an edited config file would give it. */
        @SuppressWarnings("unchecked")
        public void setFromText(String text) { set((T) parse.apply(text)); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, v -> v, text -> {
                if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("Not a boolean: " + text);
                return Boolean.parseBoolean(text);
            });
        }

        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> Math.max(min, Math.min(max, v)), Integer::parseInt);
        }

        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, v -> Math.max(min, Math.min(max, v)), Double::parseDouble);
        }

    }
}
