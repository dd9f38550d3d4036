// Stand-in for Minecraft's Item (net.minecraft.world.item).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    /**
     * Every item stacks to 64 in this stub, unlike Minecraft.
     */
    public int getMaxStackSize() {
        return 64;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
