// Stand-in for Minecraft's Style: colour and click/hover events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting format) { return new Style(format.getColor(), clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, clickEvent, event); }
}
