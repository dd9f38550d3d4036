// Stand-in for Minecraft's Style (net.minecraft.network.chat): click and hover events only.
package net.minecraft.network.chat;

public record Style(ClickEvent getClickEvent, HoverEvent getHoverEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withClickEvent(ClickEvent event) {
        return new Style(event, getHoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(getClickEvent, event);
    }
}
