/*
 * Starts a game and checks, through the class-path resource lookup, that every asset the mod names
 * exists: textures, models, sounds, language keys, a data tag, a shader with its uniforms and the
 * mode_x post chain. Both the file list and the key list grow from fixed entries plus whatever is
 * registered in the unheroex namespace. A new item, effect or sound therefore fails this test
 * until its files and keys are added.
 */
package dev.minetia.unheroex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import dev.minetia.unheroex.client.BlockbenchWolfModel;
import dev.minetia.unheroex.client.ModeXClient;
import dev.minetia.unheroex.client.ModeXSuit;
import dev.minetia.unheroex.client.RayClient;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourcesTest {
    /**
     * Builds an id in the unheroex namespace from a path.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("unheroex", path); }

    /** Every file the code and its registrations name, read through the class-path lookup the stand-in game uses. */
    @Test
    void everyNamedResourceIsThere() throws Exception {
        try (Game game = new Game()) {
            ResourceManager assets = ResourceManager.classPath("assets");
            List<ResourceLocation> files = new ArrayList<>(List.of(ModeXSuit.TEXTURE, BlockbenchWolfModel.TEXTURE,
                    id("textures/entity/death_wolf_material.png"), id("geo/dead_wolf.geo.json"),
                    id("animations/dead_wolf.animation.json"), id("sounds/death_warning.ogg"), id("sounds/death_appearance.ogg")));
            // Suit variants 0 to 5, each with a suit texture and an epic texture: twelve files.
            for (int i = 0; i < 6; i++) files.addAll(List.of(id("textures/entity/mode_x_suit_" + i + ".png"), id("textures/entity/mode_x_epic_" + i + ".png")));
            // Each item registered under unheroex needs both an item model JSON and an item
            // texture at the item's path.
            for (ResourceLocation item : BuiltInRegistries.ITEM.entries().keySet())
                if (item.getNamespace().equals("unheroex")) files.addAll(List.of(id("models/item/" + item.getPath() + ".json"), id("textures/item/" + item.getPath() + ".png")));
            for (ResourceLocation effect : BuiltInRegistries.MOB_EFFECT.entries().keySet())
                if (effect.getNamespace().equals("unheroex")) files.add(id("textures/mob_effect/" + effect.getPath() + ".png"));
            // The message is a supplier, so it is built only when a file is missing, and it names
            // that file.
            for (ResourceLocation file : files) assertTrue(assets.getResource(file).isPresent(), () -> "missing " + file);

            JsonObject lang;
            try (Reader reader = assets.getResourceOrThrow(id("lang/en_us.json")).openAsReader()) {
                lang = JsonParser.parseReader(reader).getAsJsonObject();
            }
            List<String> keys = new ArrayList<>(List.of("tooltip.unheroex.amulet.use", "tooltip.unheroex.amulet.use_without_curios",
                    "tooltip.unheroex.amulet.variant", "message.unheroex.amulet.female", "message.unheroex.amulet.male",
                    "message.unheroex.necklace_equipped", "message.unheroex.necklace_full", "message.unheroex.power_conflict",
                    "unheroex.controls.clear", "unheroex.controls.clear.tooltip", ModeXClient.KEY.getName(), RayClient.KEY.getName(),
                    ModeXClient.KEY.getCategory(), RayClient.KEY.getCategory(), RayPower.PROJECTILE.get().getDescriptionId()));
            Stream.of(UnHeroeX.COIN, UnHeroeX.AMULET).forEach(item -> keys.add(item.get().getDescriptionId()));
            // Effect keys are built by hand as effect.unheroex followed by the effect's path.
            Stream.of(ModeX.MODE, ModeX.AMULET_MALE, ModeX.AMULET_FEMALE).forEach(effect -> keys.add("effect.unheroex." + effect.getId().getPath()));
            JsonObject sounds;
            try (Reader reader = assets.getResourceOrThrow(id("sounds.json")).openAsReader()) {
                sounds = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // Each registered sound needs an entry in sounds.json, and its subtitle key, if it has
            // one, must also be in en_us.json.
            for (var sound : DeathWolfSounds.SOUNDS.getEntries()) {
                JsonObject entry = sounds.getAsJsonObject(sound.getId().getPath());
                assertNotNull(entry, () -> "sounds.json lacks " + sound.getId());
                if (entry.has("subtitle")) keys.add(entry.get("subtitle").getAsString());
            }
            for (String key : keys) assertTrue(lang.has(key), () -> "en_us.json lacks " + key);

            assertTrue(ResourceManager.classPath("data").getResource(id("tags/entity_type/death_scene_protected.json")).isPresent());
            // Building the shader reads its JSON and programs; the three uniforms the totem
            // drawing sets must be declared there.
            ShaderInstance shader = new ShaderInstance(assets, id("death_totem"), DefaultVertexFormat.NEW_ENTITY);
            for (String uniform : List.of("TotemUvBounds", "DrainProgress", "SceneOpacity"))
                assertTrue(shader.uniforms().containsKey(uniform), () -> "death_totem.json or its programs do not declare " + uniform);
            // Building the chain loads the post JSON and its passes and throws if they are
            // unreadable; it is closed at once.
            new PostChain(Game.client().getTextureManager(), assets, Game.client().getMainRenderTarget(), id("shaders/post/mode_x.json")).close();
        }
    }
}
