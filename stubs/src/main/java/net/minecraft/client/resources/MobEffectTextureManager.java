// Stand-in for Minecraft's MobEffectTextureManager: each effect's icon sprite (textures/mob_effect/<name>.png).
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class MobEffectTextureManager {
    public TextureAtlasSprite get(Holder<MobEffect> effect) { return new TextureAtlasSprite(0, 0, 1, 1); }
}
