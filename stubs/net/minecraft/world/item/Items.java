// Stand-in for Minecraft's Items (net.minecraft.world.item): AIR and a few vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub registers only these eight items, unlike Minecraft, which registers every vanilla item
 * here.
 */
public final class Items {
    public static final Item AIR = register("air", "Air");
    public static final Item DIAMOND = register("diamond", "Diamond");
    public static final Item EMERALD = register("emerald", "Emerald");
    public static final Item WHEAT = register("wheat", "Wheat");
    public static final Item BREAD = register("bread", "Bread");
    public static final Item APPLE = register("apple", "Apple");
    public static final Item IRON_INGOT = register("iron_ingot", "Iron Ingot");
    public static final Item GOLD_INGOT = register("gold_ingot", "Gold Ingot");

    private Items() {
    }

    public static void bootstrap() {
        // Loading this class registers the items above.
    }

    private static Item register(String path, String name) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), new Item(name));
    }
}
