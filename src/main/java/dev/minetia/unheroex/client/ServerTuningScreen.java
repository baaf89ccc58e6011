/*
 * Lets the user edit a server power profile received as an Open snapshot. Six edit boxes are shown
 * per page: page 0 holds profile slots 0–5 and page 1 holds slots 6–11. The text array keeps a
 * string for every slot, so edits survive page flips and widget rebuilds. Save parses all slots
 * and validates them by building a PowerProfile, then sends a Save packet carrying the snapshot's
 * token. Reset sends the snapshot's unchanged values with the reset flag.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.PowerProfile;
import dev.minetia.unheroex.TuningPackets;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server tuning editor: the amulet page and the Mode X page each show six
 * fields, and both share one Save/Reset/Cancel footer.
 */
public final class ServerTuningScreen extends Screen {
    /**
     * Indexed as page*6+i, so this order must match the profile's slot order: amulet slots first,
     * then Mode X slots.
     */
    private static final String[] LABELS = {
            "Vuelo máximo (0.05–1)",
            "Empuje extra (0–3)",
            "Resistencia (0–10)",
            "Fuerza (0–10)",
            "Velocidad (0–10)",
            "Regeneración (0–10)",
            "Resistencia (0–10)",
            "Fuerza (0–10)",
            "Velocidad (0–10)",
            "Salto (0–10)",
            "Velocidad minera (0–10)",
            "Regeneración (0–10)"
    };

    private final TuningPackets.Open snapshot;
    /**
     * First two slots hold decimals, from value(i); the rest hold integer levels, from level(i).
     * For example, a flight value of 0.3 shows as "0.3" and level 4 shows as "4".
     */
    private final String[] text = new String[PowerProfile.COUNT];
    private final EditBox[] fields = new EditBox[6];
    private int page;
    private int left;
    private int top;
    private String error = "";

    public ServerTuningScreen(TuningPackets.Open snapshot) {
        super(Component.literal("Poderes · " + snapshot.name()));
        this.snapshot = snapshot;
        for (int i = 0; i < text.length; i++) {
            text[i] = i < 2 ? Double.toString(snapshot.profile().value(i)) :
                    Integer.toString(snapshot.profile().level(i));
        }
    }

    /**
     * Copies the visible boxes into their page's slots. The null check covers the first init, when
     * no boxes exist yet.
     */
    private void remember() {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) text[page * 6 + i] = fields[i].getValue();
        }
    }

    @Override
    protected void init() {
        // init also runs on resize, so typed text is saved before the boxes are recreated.
        remember();
        left = width / 2 - 150;
        // Centres the 238-pixel panel but keeps it at least 4 pixels from the top on short
        // windows.
        top = Math.max(4, (height - 238) / 2);
        for (int i = 0; i < 6; i++) {
            EditBox field = new EditBox(font, left + 190, top + 47 + i * 23, 96, 20,
                    Component.literal(LABELS[page * 6 + i]));
            field.setMaxLength(12);
            field.setValue(text[page * 6 + i]);
            fields[i] = field;
            addRenderableWidget(field);
        }
        addRenderableWidget(Button.builder(Component.literal(page == 0 ? "Ver Modo X →" : "← Ver amuleto"), button -> {
            remember();
            // The page flips before init runs. Nulling the boxes stops init's remember() from
            // writing the old page's boxes into the new page's slots.
            Arrays.fill(fields, null);
            page = 1 - page;
            clearWidgets();
            init();
        }).bounds(left + 12, top + 25, 276, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Guardar"), button -> save(false))
                .bounds(left + 12, top + 207, 86, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Restablecer"), button -> save(true))
                .bounds(left + 106, top + 207, 94, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), button -> onClose())
                .bounds(left + 208, top + 207, 80, 20).build());
    }

    private void save(boolean reset) {
        remember();
        // Starts from the snapshot's values, so a reset sends them unchanged.
        double[] values = snapshot.profile().values();
        try {
            if (!reset) {
                // A comma is accepted as the decimal separator, so "0,5" becomes 0.5. A
                // NumberFormatException is an IllegalArgumentException, so bad text lands in the
                // catch below.
                for (int i = 0; i < text.length; i++) values[i] = Double.parseDouble(text[i].replace(',', '.'));
                // Built only for its validation, and the result is discarded. A rejection shows
                // the error and keeps the screen open without sending anything.
                new PowerProfile(values);
            }
        } catch (IllegalArgumentException ex) {
            error = "Revisa los rangos; los niveles deben ser enteros.";
            return;
        }
        PacketDistributor.sendToServer(new TuningPackets.Save(snapshot.token(), values, reset));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int x, int y, float partial) {
        // Drawn first in render, under the panel; the base render then draws only the widgets.
    }

    @Override
    public void render(GuiGraphics g, int x, int y, float partial) {
        g.fill(0, 0, width, height, 0x88000000);
        g.fill(left, top, left + 300, top + 234, 0xF0151924);
        g.drawCenteredString(font, title, width / 2, top + 10, 0xFFFFFF);
        for (int i = 0; i < 6; i++) {
            // Labels sit 6 pixels below their box's top edge, which roughly centres them on the
            // 20-pixel box.
            g.drawString(font, LABELS[page * 6 + i], left + 12, top + 53 + i * 23, 0xFFFFFF);
        }
        g.drawString(font, "0 desactiva el poder · vuelo en bloques/tick", left + 12, top + 190, 0xAAC4D8);
        if (!error.isEmpty()) g.drawCenteredString(font, error, width / 2, top + 233, 0xFF8888);
        super.render(g, x, y, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
