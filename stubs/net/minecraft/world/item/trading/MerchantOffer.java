// Stand-in for Minecraft's MerchantOffer (net.minecraft.world.item.trading).
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * A record here, so uses and demand never change; Minecraft's class updates them.
 */
public record MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses,
        int xp, float priceMultiplier, int demand) {
}
