// Stand-in for FML's ModConfig: a registered config file of a mod.
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
