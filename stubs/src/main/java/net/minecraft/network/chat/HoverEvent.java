// Stand-in for Minecraft's HoverEvent: what hovering a chat component shows.
package net.minecraft.network.chat;

public record HoverEvent(Action<?> action, Object value) {
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
