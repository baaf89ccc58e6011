/*
 * Lets a Clear button in a key row cancel a rebind that is in progress on the controls screen.
 * Before the screen handles a click, the hook checks that a key is awaiting a new binding and that
 * a left click landed inside the list. It then looks for an UnassignRow whose Clear button is
 * under the pointer. On a match it drops the selection and all pressed-key state and refreshes the
 * list. The click is never cancelled, so the screen's own handling still runs afterwards.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.minetia.unheroex.client.UnassignRow;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyBindsScreen.class)
public abstract class UnassignControlsMixin {

    @Shadow public KeyMapping selectedKey;
    @Shadow private KeyBindsList keyBindsList;
    @Shadow(remap = false) private InputConstants.Key lastPressedKey;
    @Shadow(remap = false) private InputConstants.Key lastPressedModifier;
    @Shadow(remap = false) private boolean isLastKeyHeldDown;
    @Shadow(remap = false) private boolean isLastModifierHeldDown;

    /** Clicking a Clear button while a key is being rebound drops the pending rebind. */
    @Inject(method = "mouseClicked", at = @At("HEAD"))
    private void unheroex$cancelSelection(double mouseX, double mouseY, int button,
            CallbackInfoReturnable<Boolean> ci) {
        // A null selectedKey means no rebind is pending, and button 0 is the left mouse button;
        // any other case returns without doing anything.
        if (selectedKey == null || button != 0 || !keyBindsList.isMouseOver(mouseX, mouseY)) return;
        for (KeyBindsList.Entry entry : keyBindsList.children()) {
            if (entry instanceof UnassignRow row && entry.isMouseOver(mouseX, mouseY)
                    && row.unheroex$clearContains(mouseX, mouseY)) {
                // The last-pressed key, the modifier and both held flags are reset together, so no
                // partial combination from the cancelled rebind stays in the screen's fields.
                selectedKey = null;
                lastPressedKey = InputConstants.UNKNOWN;
                lastPressedModifier = InputConstants.UNKNOWN;
                isLastModifierHeldDown = false;
                isLastKeyHeldDown = false;
                // Rebuilds the button labels so the row no longer shows the pending selection.
                keyBindsList.resetMappingAndUpdateButtons();
                return;
            }
        }
    }
}
