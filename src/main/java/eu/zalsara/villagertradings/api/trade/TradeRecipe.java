package eu.zalsara.villagertradings.api.trade;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Represents a villager trade offer.
 */
public record TradeRecipe(List<ItemStack> inputs, ItemStack result) {
}
