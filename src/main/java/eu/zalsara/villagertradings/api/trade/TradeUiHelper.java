/*
 * Server-side path from a chosen recipe to the client. openTrade asks TradeNetworking whether the
 * player's client can show the screen. If it can, the villager UUID and the recipe are encoded
 * into a packet on the trade UI channel; if not, the player gets a translated message. The class
 * keeps no state.
 */
package eu.zalsara.villagertradings.api.trade;

import dev.architectury.networking.NetworkManager;

import eu.zalsara.villagertradings.config.TranslationConfig;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Opens the trade UI on clients that have the mod, otherwise warns the player. */
public final class TradeUiHelper {
    private TradeUiHelper() {}

    public static void openTrade(ServerPlayer player, Entity villager, TradeRecipe recipe) {
        if (hasClientTradeSupport(player)) {
            openClientTrade(player, villager.getUUID(), recipe);
            return;
        }

        // Clients without the mod cannot show the trade screen.
        warnMissingClient(player);
    }

    private static boolean hasClientTradeSupport(ServerPlayer player) {
        return TradeNetworking.hasClientSupport(player);
    }

    private static void openClientTrade(ServerPlayer player, UUID villagerId, TradeRecipe recipe) {
        // Registry-aware buffer, since ItemStack.STREAM_CODEC needs the registries to encode items
        // and their components.
        RegistryFriendlyByteBuf buffer =
                new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        // Packet layout, which the receiver must read in the same order: villager UUID, input
        // count as a VarInt, each input stack, then the result; two inputs give UUID, 2, stack,
        // stack, result.
        buffer.writeUUID(villagerId);
        List<ItemStack> inputs = recipe.inputs();
        buffer.writeVarInt(inputs.size());
        for (ItemStack stack : inputs) {
            ItemStack.STREAM_CODEC.encode(buffer, stack);
        }
        ItemStack.STREAM_CODEC.encode(buffer, recipe.result());

        NetworkManager.sendToPlayer(player, TradeNetworking.TRADE_UI_CHANNEL, buffer);
    }

    private static void warnMissingClient(ServerPlayer player) {
        // false sends the message to chat rather than the action bar.
        player.displayClientMessage(TranslationConfig.component("hint.client_mod_required"), false);
    }

    public static void onPlayerQuit(ServerPlayer player) {
        // Nothing to clean up.
    }
}
