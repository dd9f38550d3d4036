/*
 * Checks and removes trade inputs in a player's inventory, counting the main slots and the offhand
 * but not armor. hasRequiredItems groups entries of the same item and components and asks hasStack
 * whether the combined count is held. consumeRequiredItems goes through the entries and lets
 * removeStack shrink matching stacks through drainStack, main slots before the offhand. Stacks
 * match only when both item and components are equal.
 */
package eu.zalsara.villagertradings.api.trade;

import java.util.Collection;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Inventory helpers for checking and consuming trade inputs. */
final class TradeUtil {
    private TradeUtil() {}

    /**
     * Entries for the same item are counted together, so two entries for one item need the sum
     * of their counts in the inventory.
     */
    static boolean hasRequiredItems(Player player, Collection<ItemStack> required) {
        // Example: entries of 3 and 2 emeralds each become a check for 5, so a player holding 4
        // fails although either entry alone would fit; an empty collection passes.
        Inventory inventory = player.getInventory();
        for (ItemStack needed : required) {
            int total = required.stream()
                    .filter(other -> ItemStack.isSameItemSameComponents(other, needed))
                    .mapToInt(ItemStack::getCount)
                    .sum();
            if (!hasStack(inventory, needed.copyWithCount(total))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is checked here: each entry removes up to its count, and if fewer matching items
     * exist, all of them are taken and the shortfall is ignored.
     */
    static void consumeRequiredItems(Player player, Collection<ItemStack> required) {
        Inventory inventory = player.getInventory();
        for (ItemStack needed : required) {
            removeStack(inventory, needed);
        }
    }

    /**
     * Subtracts each matching stack's count and returns true as soon as the needed count is
     * covered.
     */
    private static boolean hasStack(Inventory inventory, ItemStack needed) {
        int remaining = needed.getCount();
        for (ItemStack stack : allSlots(inventory)) {
            if (stack.isEmpty()) {
                continue;
            }
            if (ItemStack.isSameItemSameComponents(stack, needed)) {
                remaining -= stack.getCount();
                if (remaining <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void removeStack(Inventory inventory, ItemStack needed) {
        int remaining = needed.getCount();

        // Example: needing 10 with matching stacks of 6 and 7 empties the first and leaves 3 in
        // the second; each loop stops once remaining reaches 0.
        for (int i = 0; i < inventory.items.size() && remaining > 0; i++) {
            ItemStack stack = inventory.items.get(i);
            remaining = drainStack(needed, stack, remaining);
            // A slot shrunk to nothing is replaced with ItemStack.EMPTY.
            inventory.items.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
        }

        for (int i = 0; i < inventory.offhand.size() && remaining > 0; i++) {
            ItemStack stack = inventory.offhand.get(i);
            remaining = drainStack(needed, stack, remaining);
            inventory.offhand.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
        }
    }

    /**
     * Shrinks stack in place and returns how many are still needed; empty or non-matching stacks
     * leave remaining unchanged.
     */
    private static int drainStack(ItemStack needed, ItemStack stack, int remaining) {
        if (remaining <= 0) {
            return 0;
        }
        if (stack.isEmpty()) {
            return remaining;
        }
        if (!ItemStack.isSameItemSameComponents(stack, needed)) {
            return remaining;
        }
        int toRemove = Math.min(stack.getCount(), remaining);
        stack.shrink(toRemove);
        return remaining - toRemove;
    }

    /**
     * A new list of the main slots followed by the offhand, so hasStack walks one sequence; it
     * holds the inventory's own stack objects.
     */
    private static Iterable<ItemStack> allSlots(Inventory inventory) {
        var combined = NonNullList.<ItemStack>create();
        combined.addAll(inventory.items);
        combined.addAll(inventory.offhand);
        return combined;
    }
}
