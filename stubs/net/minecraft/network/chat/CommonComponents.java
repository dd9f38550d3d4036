// Stand-in for Minecraft's CommonComponents (net.minecraft.network.chat).
package net.minecraft.network.chat;

public final class CommonComponents {
    /**
     * Literal text here; Minecraft uses a translatable key.
     */
    public static final Component GUI_CANCEL = Component.literal("Cancel");

    private CommonComponents() {
    }
}
