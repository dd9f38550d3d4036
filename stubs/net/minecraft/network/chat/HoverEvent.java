// Stand-in for Minecraft's HoverEvent (net.minecraft.network.chat).
package net.minecraft.network.chat;

public record HoverEvent(Action<?> getAction, Object getValue) {
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
