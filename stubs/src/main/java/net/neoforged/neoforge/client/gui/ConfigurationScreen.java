// Stand-in for NeoForge's ConfigurationScreen: lists a mod's config files and their values, with a Done button.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = 30;
        for (ModConfig config : container.getConfigs()) {
            // Clicking a config file's button does nothing in this stub, unlike NeoForge, where it
            // opens a screen with that file's settings.
            addRenderableWidget(Button.builder(Component.literal(config.getType().name().charAt(0)
                    + config.getType().name().substring(1).toLowerCase() + " settings (" + config.getFileName() + ")"), b -> {}).bounds(width / 2 - 150, y, 300, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        for (ModConfig config : container.getConfigs())
            if (config.getSpec() instanceof ModConfigSpec spec)
                for (ModConfigSpec.ConfigValue<?> value : spec.values()) graphics.drawString(font, value.key() + " = " + value.get(), 10, height, 0xAAAAAA);
    }

    @Override public void onClose() { minecraft.setScreen(parent); }
}
