// Stand-in for Minecraft's TextureManager: the client's texture registry (nothing is uploaded here).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
