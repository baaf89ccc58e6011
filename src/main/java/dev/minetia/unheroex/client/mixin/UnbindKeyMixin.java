/*
 * Adds a Clear button to each key binding row and exposes a hit test for it through UnassignRow.
 * The constructor hook narrows Reset to a glyph and builds Clear. Each render positions Clear
 * beside the change button, enables it only while the key is bound, and truncates a label that
 * would run under the buttons. Appending Clear to the row's children and narratables gives it
 * mouse input and narration. Clicking it unbinds the key both in the mapping and in the options,
 * refreshes the list through the outer instance, and saves immediately.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.minetia.unheroex.client.UnassignRow;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KeyBindsList.KeyEntry.class)
public abstract class UnbindKeyMixin implements UnassignRow {

    @Shadow @Final private KeyMapping key;
    @Shadow @Final private Button changeButton;
    @Shadow @Final private Button resetButton;
    // Outer list instance of the inner entry class; matched by name.
    @Shadow(remap = false) @Final private KeyBindsList this$0;

    /** Unbinds this entry's key. */
    @Unique private Button unheroex$clear;

    /**
     * Until this hook runs the button field is null, which is why the hit test, children and
     * narratables check it for null.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void unheroex$init(CallbackInfo ci) {
        // Shrink Reset to a glyph with a tooltip to make room for Clear.
        resetButton.setWidth(25);
        resetButton.setMessage(Component.literal("↺"));
        resetButton.setTooltip(Tooltip.create(Component.translatable("controls.reset")));

        // Clears the binding and saves the options right away.
        unheroex$clear = Button.builder(Component.translatable("unheroex.controls.clear"), button -> {
            // Setting the modifier to NONE as well as the code to UNKNOWN removes any modifier
            // combination, not just the base key.
            key.setKeyModifierAndCode(KeyModifier.NONE, InputConstants.UNKNOWN);
            Minecraft.getInstance().options.setKey(key, InputConstants.UNKNOWN);
            // Refreshes every row through the outer list, so the labels of all entries are updated
            // after the unbind.
            this$0.resetMappingAndUpdateButtons();
            Minecraft.getInstance().options.save();
        }).bounds(0, 0, 70, 20).build();
        unheroex$clear.setTooltip(Tooltip.create(Component.translatable("unheroex.controls.clear.tooltip")));
    }

    @Override
    public boolean unheroex$clearContains(double mouseX, double mouseY) {
        // Returns false when the button has not been built yet.
        return unheroex$clear != null && unheroex$clear.isMouseOver(mouseX, mouseY);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void unheroex$render(GuiGraphics graphics, int index, int top, int left, int width,
            int height, int mouseX, int mouseY, boolean hovered, float partialTick, CallbackInfo ci) {
        // Clear is 70 wide and starts 78 to the left of the change button, which leaves an 8-pixel
        // gap; with the change button at x 200, Clear covers 122 to 192, on the same row as Reset.
        unheroex$clear.setPosition(changeButton.getX() - 78, resetButton.getY());
        // Disabled while the key is already unbound, since there is nothing to clear.
        unheroex$clear.active = !key.isUnbound();
        unheroex$clear.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Truncates the label with an ellipsis when it would run under the buttons. */
    @Redirect(method = "render", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)I"))
    private int unheroex$label(GuiGraphics graphics, Font font, Component text, int x, int y, int color) {
        // The label may reach 84 to the left of the change button, which is Clear's offset plus 6.
        // With the change button at 200 and the label at x 20, the available width is 96. Math.max
        // stops a label that starts too far right from producing a negative width.
        int availableWidth = Math.max(0, changeButton.getX() - 84 - x);
        if (font.width(text) <= availableWidth) {
            return graphics.drawString(font, text, x, y, color);
        }
        // Keeps 8 pixels for the ellipsis; with 96 available, the text is cut to 88 pixels before
        // "…" is appended.
        String clipped = font.plainSubstrByWidth(text.getString(), Math.max(0, availableWidth - 8));
        return graphics.drawString(font, Component.literal(clipped + "…"), x, y, color);
    }

    /** Lets the Clear button receive input. */
    @Inject(method = "children", at = @At("RETURN"), cancellable = true)
    private void unheroex$children(CallbackInfoReturnable<List<? extends GuiEventListener>> cir) {
        // Copies the returned list into a new one and then appends, so the list the original
        // method returned is never modified.
        ArrayList<GuiEventListener> children = new ArrayList<>(cir.getReturnValue());
        if (unheroex$clear != null) children.add(unheroex$clear);
        cir.setReturnValue(children);
    }

    @Inject(method = "narratables", at = @At("RETURN"), cancellable = true)
    private void unheroex$narration(CallbackInfoReturnable<List<? extends NarratableEntry>> cir) {
        ArrayList<NarratableEntry> entries = new ArrayList<>(cir.getReturnValue());
        if (unheroex$clear != null) entries.add(unheroex$clear);
        cir.setReturnValue(entries);
    }
}
