// Stand-in for Minecraft's Options (net.minecraft.client): the inventory key only.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69);
}
