// Stand-in for Minecraft's ClickEvent (net.minecraft.network.chat).
package net.minecraft.network.chat;

public record ClickEvent(Action getAction, String getValue) {
    public enum Action {
        SUGGEST_COMMAND
    }
}
