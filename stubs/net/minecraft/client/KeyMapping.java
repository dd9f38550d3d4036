// Stand-in for Minecraft's KeyMapping (net.minecraft.client).
package net.minecraft.client;

public record KeyMapping(String name, int keyCode) {
    /**
     * Ignores scanCode, unlike Minecraft.
     */
    public boolean matches(int keyCode, int scanCode) {
        return this.keyCode == keyCode;
    }
}
