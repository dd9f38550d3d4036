// Stand-in for Minecraft's ItemInput (net.minecraft.commands.arguments.item).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInput(Item getItem) {
    /**
     * Ignores checkSize, whereas Minecraft rejects counts above the stack limit.
     */
    public ItemStack createItemStack(int count, boolean checkSize) throws CommandSyntaxException {
        return new ItemStack(getItem, count);
    }
}
