// Stand-in for Minecraft's BakedModel: an item's model, here a flat square with its particle sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    boolean isCustomRenderer();

    TextureAtlasSprite getParticleIcon();
}
