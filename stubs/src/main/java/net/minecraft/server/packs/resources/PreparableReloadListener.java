// Stand-in for Minecraft's PreparableReloadListener: the type reload listeners are registered as.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
