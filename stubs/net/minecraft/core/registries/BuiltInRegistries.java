// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the item registry only.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    /**
     * Out-of-range ids give null; Minecraft gives air.
     */
    public static final Registry<Item> ITEM = new Registry<>(null);

    static {
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
