// Stand-in for Minecraft's KeyBindsList: the rows of the controls screen, one per key mapping.
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public class KeyBindsList implements GuiEventListener {
    private final List<Entry> entries = new ArrayList<>();

    public KeyBindsList(List<KeyMapping> mappings) {
        for (KeyMapping mapping : mappings) entries.add(new KeyEntry(mapping));
    }

    public List<Entry> children() { return entries; }
    /**
     * Fixed rectangle, unlike Minecraft's list bounds.
     */
    @Override public boolean isMouseOver(double mouseX, double mouseY) { return mouseX >= 0 && mouseY >= 32 && mouseX < 427 && mouseY < 208; }
    /**
     * Empty here; Minecraft's version resets the key lookup and refreshes each entry's buttons.
     */
    public void resetMappingAndUpdateButtons() {}

    public abstract static class Entry implements GuiEventListener {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);
        public List<? extends GuiEventListener> children() { return List.of(); }
        public List<? extends NarratableEntry> narratables() { return List.of(); }
    }

    public class KeyEntry extends Entry {
        private final KeyMapping key;
        private final Button changeButton;
        private final Button resetButton;

        KeyEntry(KeyMapping key) {
            this.key = key;
            // Labelled with the mapping name and inert; Minecraft's shows the bound key and
            // selects the mapping for rebinding.
            this.changeButton = Button.builder(Component.translatable(key.getName()), b -> {}).bounds(300, 0, 75, 20).build();
            this.resetButton = Button.builder(Component.translatable("controls.reset"), b -> key.setKey(key.getDefaultKey())).bounds(380, 0, 50, 20).build();
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            graphics.drawString(new net.minecraft.client.gui.Font(), Component.translatable(key.getName()), left, top, 0xFFFFFF);
            changeButton.render(graphics, mouseX, mouseY, partialTick);
            resetButton.render(graphics, mouseX, mouseY, partialTick);
        }

        @Override public List<? extends GuiEventListener> children() { return List.of(changeButton, resetButton); }
        @Override public List<? extends NarratableEntry> narratables() { return List.of(changeButton, resetButton); }
    }
}
