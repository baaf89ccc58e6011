/*
 * Shows a style panel with color buttons on the right and a rotatable, zoomable preview of the
 * local player on the left. In coin mode it edits the Modo X suit color; in amulet mode it edits
 * the amulet color and gender. Nothing is sent until Guardar sends a choice packet, and Cancelar
 * closes without sending. While the preview is drawn, ModeXClient's preview fields carry the
 * unsaved selection, and previewPlayer is cleared afterwards.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.AmuletStyle;
import dev.minetia.unheroex.ModeX;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Coin style panel: Modo X suit colors.
 * Amulet style panel: modifies only the alternative amulet form (color + gender).
 */
public final class ModeXStyleScreen extends Screen {
    /**
     * Position in each array is the color index, from 0 to 5.
     */
    private static final String[] COIN_NAMES = {"Rojo vino", "Azul zafiro", "Verde esmeralda",
            "Violeta", "Dorado", "Negro"};
    private static final String[] AMULET_NAMES = {"Azul original", "Rojo rubí", "Verde esmeralda",
            "Violeta", "Dorado", "Gris obsidiana"};

    /**
     * true edits the amulet style, false the coin's suit color.
     */
    private final boolean amulet;
    private int selected;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private boolean female;
    /**
     * init runs again on resize, so this flag keeps unsaved choices instead of reloading the
     * stored ones.
     */
    private boolean selectionLoaded;
    /**
     * Yaw offset of the preview in degrees, changed in steps of 30.
     */
    private float rotation;
    private float zoom = 1F;

    public ModeXStyleScreen() {
        this(false);
    }

    public ModeXStyleScreen(boolean amulet) {
        super(Component.literal(amulet ? "Estilo · Amuleto" : "Estilo · Modo X"));
        this.amulet = amulet;
    }

    private String[] names() {
        return amulet ? AMULET_NAMES : COIN_NAMES;
    }

    @Override
    protected void init() {
        if (minecraft.player == null) return;
        if (!selectionLoaded) {
            selected = amulet
                    ? AmuletStyleClient.color(minecraft.player)
                    : ModeXClient.COLORS.getOrDefault(minecraft.player.getUUID(), 0);
            female = AmuletStyleClient.female(minecraft.player);
            selectionLoaded = true;
        }
        // The panel is capped at 320x258, keeps a 6-pixel margin in small windows and is centered.
        panelWidth = Math.min(320, width - 12);
        panelHeight = Math.min(258, height - 12);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        int right = left + panelWidth / 2 + 8;
        int optionsWidth = panelWidth / 2 - 20;
        // One button per name, 21 pixels apart; color is a fresh copy of i for each button's
        // lambda.
        for (int i = 0; i < names().length; i++) {
            int color = i;
            addRenderableWidget(Button.builder(Component.literal(names()[i]), b -> selected = color)
                    .bounds(right, top + 30 + i * 21, optionsWidth, 19).build());
        }
        // The gender button sits at top + 159, just below the sixth color row, which ends at top +
        // 154.
        if (amulet) {
            addRenderableWidget(Button.builder(Component.literal(female ? "Femenino" : "Masculino"), b -> {
                female = !female;
                b.setMessage(Component.literal(female ? "Femenino" : "Masculino"));
            }).bounds(right, top + 159, optionsWidth, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("↶"), b -> rotation -= 30)
                .bounds(left + 14, top + panelHeight - 57, 28, 20).build());
        addRenderableWidget(Button.builder(Component.literal("↷"), b -> rotation += 30)
                .bounds(left + 46, top + panelHeight - 57, 28, 20).build());
        // Zoom moves in steps of 0.1 and is clamped to the range 0.7 to 1.35.
        addRenderableWidget(Button.builder(Component.literal("−"), b -> zoom = Math.max(0.7F, zoom - 0.1F))
                .bounds(left + 78, top + panelHeight - 57, 28, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> zoom = Math.min(1.35F, zoom + 0.1F))
                .bounds(left + 110, top + panelHeight - 57, 28, 20).build());
        // Amulet mode sends both color and gender; coin mode sends only the color.
        addRenderableWidget(Button.builder(Component.literal("Guardar"), b -> {
            if (amulet) {
                PacketDistributor.sendToServer(new AmuletStyle.Choice(selected, female));
            } else {
                PacketDistributor.sendToServer(new ModeX.ColorChoice(selected));
            }
            onClose();
        }).bounds(left + 12, top + panelHeight - 29, panelWidth / 2 - 18, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                .bounds(left + panelWidth / 2 + 6, top + panelHeight - 29, panelWidth / 2 - 18, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first in render, under the panel; the base render then draws only the widgets.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dim overlay and the panel are drawn here, because renderBackground draws nothing.
        graphics.fill(0, 0, width, height, 0x66000000);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xEE151924);
        graphics.drawCenteredString(font, title, width / 2, top + 11, 0xFFFFFF);

        int previewRight = left + panelWidth / 2 - 5;
        int previewBottom = top + panelHeight - 67;
        graphics.fill(left + 10, top + 28, previewRight, previewBottom, 0xFF242B3B);
        if (minecraft.player != null) {
            LocalPlayer player = minecraft.player;
            // The live player's rotations are saved here and restored in finally, so the player is
            // not left posed for the preview.
            float saveBody = player.yBodyRot;
            float saveYaw = player.getYRot();
            float savePitch = player.getXRot();
            float saveHead = player.yHeadRot;
            float savePrevHead = player.yHeadRotO;
            // Set before drawing, so that suitTexture and active return the unsaved selection for
            // this player.
            ModeXClient.previewPlayer = player.getUUID();
            ModeXClient.previewColor = selected;
            ModeXClient.previewAmulet = amulet;
            ModeXClient.previewFemale = female;
            graphics.enableScissor(left + 10, top + 28, previewRight, previewBottom);
            try {
                player.yBodyRot = 180F;
                player.setYRot(180F);
                player.setXRot(0F);
                player.yHeadRotO = 180F;
                player.yHeadRot = 180F;
                // Scale follows the preview box height: a 258-pixel panel gives a 163-pixel box
                // and a scale of about 68.5 at zoom 1.
                float scale = (previewBottom - top - 28) * 0.42F * zoom;
                // A half turn about Z, combined with the user's rotation about Y.
                Quaternionf rotationZ = new Quaternionf().rotateZ((float) Math.PI);
                Quaternionf rotationY = new Quaternionf().rotateY((float) Math.toRadians(rotation));
                rotationZ.mul(rotationY);
                InventoryScreen.renderEntityInInventory(graphics, (left + 10 + previewRight) / 2F,
                        (top + 28 + previewBottom) / 2F, scale,
                        new Vector3f(0F, player.getBbHeight() / 2F, 0F), rotationZ, null, player);
            } finally {
                player.yBodyRot = saveBody;
                player.setYRot(saveYaw);
                player.setXRot(savePitch);
                player.yHeadRot = saveHead;
                player.yHeadRotO = savePrevHead;
                graphics.disableScissor();
                // With previewPlayer null, suitTexture and active go back to stored values, so the
                // other preview fields are left as they are.
                ModeXClient.previewPlayer = null;
                ModeXClient.previewAmulet = false;
            }
        }
        // The name of the selected option is drawn under the preview box.
        graphics.drawCenteredString(font, Component.literal(names()[selected]),
                left + panelWidth / 4, top + panelHeight - 65, 0xFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
