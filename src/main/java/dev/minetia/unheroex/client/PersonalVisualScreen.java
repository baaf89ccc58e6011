/*
 * Lets the player edit their own visual settings from CompatibilityConfig without touching the
 * config until saving. The constructor copies seven toggles, two counts and two camera values into
 * fields, and the buttons built in init change only those copies. Guardar writes them all back and
 * saves the spec, while Cancelar or closing drops them. render paints the dimmed backdrop and the
 * panel itself, then the widgets.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.CompatibilityConfig;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class PersonalVisualScreen extends Screen {
    /**
     * settings, labels and values are index-aligned: entry i of each describes the same toggle.
     */
    private final ModConfigSpec.BooleanValue[] settings = {
            CompatibilityConfig.FLIGHT_CAMERA, CompatibilityConfig.FLIGHT_WIND, CompatibilityConfig.MODE_X_FILTER,
            CompatibilityConfig.FLIGHT_POSE, CompatibilityConfig.EPIC_AMULET_SUIT, CompatibilityConfig.SOLAR_RAYS,
            CompatibilityConfig.FREE_FALL_POSE
    };
    private final String[] labels = {"Cámara suave", "Viento de vuelo", "Filtro Modo X", "Pose de vuelo",
            "Traje Epic Fight", "Rayos y ojos", "Caída y picada"};
    private final boolean[] values = new boolean[settings.length];
    private int wind;
    private int aura;
    private int left;
    private int top;
    private double distance;
    private double fov;

    public PersonalVisualScreen() {
        super(Component.literal("UN HEROE X · Mis efectos visuales"));
        for (int index = 0; index < values.length; index++) values[index] = settings[index].get();
        wind = CompatibilityConfig.WIND_POINTS.get();
        aura = CompatibilityConfig.AURA_PARTICLES.get();
        distance = CompatibilityConfig.CAMERA_DISTANCE.get();
        fov = CompatibilityConfig.CAMERA_FOV.get();
    }

    @Override
    protected void init() {
        left = width / 2 - 150;
        // Keeps the panel's top at least 4 pixels down even when the window is shorter than 224.
        top = Math.max(4, (height - 224) / 2);
        for (int index = 0; index < values.length; index++) {
            int item = index;
            addRenderableWidget(Button.builder(label(index), button -> {
                values[item] = !values[item];
                button.setMessage(label(item));
            }).bounds(index < 6 ? left + 12 : left + 154, index < 6 ? top + 30 + index * 23 : top + 138, 134, 21).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Viento: " + wind), button -> {
            // Steps by 3 and wraps from 18 to 0; a stored value off the step, like 17, goes to 18
            // through min before wrapping.
            wind = wind >= 18 ? 0 : Math.min(18, wind + 3);
            button.setMessage(Component.literal("Viento: " + wind));
        }).bounds(left + 154, top + 30, 134, 23).build());
        addRenderableWidget(Button.builder(Component.literal("Aura: " + aura), button -> {
            // Same pattern in steps of 12 up to 96.
            aura = aura >= 96 ? 0 : Math.min(96, aura + 12);
            button.setMessage(Component.literal("Aura: " + aura));
        }).bounds(left + 154, top + 57, 134, 23).build());
        addRenderableWidget(Button.builder(Component.literal("Distancia: "
                + String.format(Locale.ROOT, "%.2f", distance)), button -> {
            // Steps of 0.25 up to 2.00, then back to 0.00; Locale.ROOT keeps a dot as the decimal
            // point in every locale.
            distance = distance >= 2.0D ? 0.0D : Math.min(2.0D, distance + 0.25D);
            button.setMessage(Component.literal("Distancia: " + String.format(Locale.ROOT, "%.2f", distance)));
        }).bounds(left + 154, top + 84, 134, 23).build());
        addRenderableWidget(Button.builder(Component.literal("FOV extra: " + fov), button -> {
            fov = fov >= 10.0D ? 0.0D : Math.min(10.0D, fov + 1.0D);
            button.setMessage(Component.literal("FOV extra: " + fov));
        }).bounds(left + 154, top + 111, 134, 23).build());
        addRenderableWidget(Button.builder(Component.literal("Guardar"), button -> {
            // Values reach the config only here; SPEC.save then writes them out.
            for (int index = 0; index < values.length; index++) settings[index].set(values[index]);
            CompatibilityConfig.WIND_POINTS.set(wind);
            CompatibilityConfig.AURA_PARTICLES.set(aura);
            CompatibilityConfig.CAMERA_DISTANCE.set(distance);
            CompatibilityConfig.CAMERA_FOV.set(fov);
            CompatibilityConfig.SPEC.save();
            onClose();
        }).bounds(left + 12, top + 190, 134, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), button -> onClose())
                .bounds(left + 154, top + 190, 134, 20).build());
    }

    private Component label(int index) {
        return Component.literal(labels[index] + ": " + (values[index] ? "Sí" : "No"));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first in render, under the panel; the base render then draws only the widgets.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x88000000);
        graphics.fill(left, top, left + 300, top + 220, 0xF0151924);
        graphics.drawCenteredString(font, title, width / 2, top + 10, 0xFFFFFF);
        graphics.drawCenteredString(font, "Los poderes los configura el administrador.", width / 2, top + 173, 0xAAC4D8);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false so the game keeps running while this screen is open.
        return false;
    }
}
