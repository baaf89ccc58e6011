// Stand-in for Minecraft's ResourceManager: every pack is the class path (assets/ and data/).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

public interface ResourceManager extends ResourceProvider {
    /** Client resources live under assets/, server data under data/. */
    static ResourceManager classPath(String root) {
        return location -> {
            URL url = ResourceManager.class.getClassLoader().getResource(
                    root + "/" + location.getNamespace() + "/" + location.getPath());
            return Optional.ofNullable(url).map(Resource::new);
        };
    }
}
