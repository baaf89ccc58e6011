/*
 * Registers the amulet's client-only pieces on the mod bus: the projectile renderer, the ray key
 * mapping, the configuration screen, and a client extension for two amulet effects. Each handler
 * runs once during its matching lifecycle event.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.ModeX;
import dev.minetia.unheroex.RayPower;

import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AmuletClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // SolarProjectileRenderer, built from the registration context, draws every
        // RayPower.PROJECTILE entity.
        event.registerEntityRenderer(RayPower.PROJECTILE.get(), SolarProjectileRenderer::new);
    }

    @SubscribeEvent
    public static void rayKey(RegisterKeyMappingsEvent event) {
        // RayClient.KEY must be registered here to appear in the controls menu.
        event.register(RayClient.KEY);
    }

    /** Registers the built-in configuration screen for the mod. */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Does nothing if no container with this id is loaded. Otherwise the mod's config button
        // opens NeoForge's generic ConfigurationScreen.
        ModList.get().getModContainerById("unheroex").ifPresent(container ->
                container.registerExtensionPoint(IConfigScreenFactory.class,
                        ConfigurationScreen::new));
    }

    /** Hides the amulet effects from the inventory and the HUD. */
    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // One shared extension covers both AMULET_MALE and AMULET_FEMALE, and both of its
        // overrides return false.
        event.registerMobEffect(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance effect) {
                return false;
            }

            @Override
            public boolean isVisibleInGui(MobEffectInstance effect) {
                return false;
            }
        }, ModeX.AMULET_MALE.get(), ModeX.AMULET_FEMALE.get());
    }
}
