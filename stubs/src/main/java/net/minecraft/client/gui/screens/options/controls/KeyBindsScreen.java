// Stand-in for Minecraft's KeyBindsScreen: the controls screen with its key list.
package net.minecraft.client.gui.screens.options.controls;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends Screen {
    public KeyMapping selectedKey;
    private KeyBindsList keyBindsList;
    private InputConstants.Key lastPressedKey = InputConstants.UNKNOWN;

    public KeyBindsScreen() { super(Component.translatable("controls.keybinds.title")); }

    @Override
    protected void init() {
        keyBindsList = new KeyBindsList(minecraft.options.keyMappings);
        addWidget(keyBindsList);
    }

    public KeyBindsList keyBindsList() { return keyBindsList; }
    /**
     * Stays UNKNOWN, as no key press is handled; Minecraft's screen binds selectedKey on one.
     */
    public InputConstants.Key lastPressedKey() { return lastPressedKey; }
}
