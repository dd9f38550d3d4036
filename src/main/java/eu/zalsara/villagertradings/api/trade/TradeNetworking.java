/*
 * Carries the trade flow between client and server over three channels. On join the client sends
 * an empty hello, which the server records in supportedClients. The client receives a villager's
 * recipe on the UI channel, decodes it and opens TradeScreen. Confirming sends the villager UUID
 * back, and the server re-checks the recipe, the villager, the distance and the items before
 * swapping items. registerServer runs on every side and registerClient only on a physical client.
 */
package eu.zalsara.villagertradings.api.trade;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.networking.NetworkManager;

import eu.zalsara.villagertradings.VillagerTradings;
import eu.zalsara.villagertradings.config.TranslationConfig;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Networking entry points shared across all loaders.
 *
 * <p>The Architectury networking helper provides a neutral abstraction for dispatching payloads from
 * the shared code-base.</p>
 */
public final class TradeNetworking {
    public static final ResourceLocation TRADE_UI_CHANNEL = ResourceLocation.fromNamespaceAndPath(VillagerTradings.MOD_ID, "trade_ui");
    public static final ResourceLocation TRADE_CONFIRM_CHANNEL = ResourceLocation.fromNamespaceAndPath(VillagerTradings.MOD_ID, "trade_confirm");
    private static final ResourceLocation TRADE_HELLO_CHANNEL = ResourceLocation.fromNamespaceAndPath(VillagerTradings.MOD_ID, "trade_hello");
    /**
     * This is a concurrent set because the hello handler adds to it directly, without
     * context.queue, while hasClientSupport and onPlayerQuit read from it and remove from it
     * elsewhere.
     */
    private static final Set<UUID> supportedClients = ConcurrentHashMap.newKeySet();
    private static boolean helloSent = false;

    private TradeNetworking() {
    }

    public static void registerServer() {
        // The server never receives on the UI channel; the empty handler only registers the
        // channel on this side.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TRADE_UI_CHANNEL, (buf, context) -> {});
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TRADE_HELLO_CHANNEL, (buf, context) -> {
            if (context.getPlayer() != null) {
                supportedClients.add(context.getPlayer().getUUID());
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TRADE_CONFIRM_CHANNEL, (buf, context) -> {
            // The UUID is read right away, so the queued task captures only that value and not the
            // buffer.
            UUID villagerId = buf.readUUID();
            // Queue the request on the server thread so we can safely mutate player inventories and inspect
            // level state.
            context.queue(() -> {
                Player player = context.getPlayer();
                if (player instanceof ServerPlayer serverPlayer) {
                    handleTradeRequest(serverPlayer, villagerId);
                }
            });
        });
    }

    @OnlyIn(Dist.CLIENT)
    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TRADE_HELLO_CHANNEL, (buf, context) -> {});
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TRADE_CONFIRM_CHANNEL, (buf, context) -> {});
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TRADE_UI_CHANNEL, (buf, context) -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Prefer the player's registry access, falling back to the level's.
            RegistryAccess registryAccess = context.getPlayer() != null
                    ? context.getPlayer().registryAccess()
                    : minecraft.level != null
                    ? minecraft.level.registryAccess()
                    : null;
            // ItemStack.STREAM_CODEC needs a registry-aware buffer, so a plain buffer is wrapped
            // with the registry access chosen above.
            RegistryFriendlyByteBuf registryBuf = buf instanceof RegistryFriendlyByteBuf rf
                    ? rf
                    : new RegistryFriendlyByteBuf(buf, registryAccess);
            // The payload holds the villager UUID, then the input count as a VarInt, then that
            // many stacks, then the result stack. A two-input trade reads UUID, 2, stack, stack,
            // result.
            UUID villagerId = registryBuf.readUUID();
            int inputCount = registryBuf.readVarInt();
            List<ItemStack> inputs = new ArrayList<>(inputCount);
            for (int i = 0; i < inputCount; i++) {
                inputs.add(ItemStack.STREAM_CODEC.decode(registryBuf));
            }
            ItemStack result = ItemStack.STREAM_CODEC.decode(registryBuf);
            // The screen opens through context.queue on the client thread, and List.copyOf fixes
            // the inputs in an unmodifiable list.
            context.queue(() -> TradeScreen.open(new TradeRecipe(List.copyOf(inputs), result), villagerId));
        });
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            // The hello carries no data; receiving it is enough for the server to mark this
            // player.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
            NetworkManager.sendToServer(TRADE_HELLO_CHANNEL, buffer);
            helloSent = true;
        });
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> helloSent = false);
    }

    /** Sends a confirmation request from the client. */
    @OnlyIn(Dist.CLIENT)
    public static void requestTrade(UUID villagerId) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a local player there is no registry access to build the buffer, so nothing is
        // sent.
        if (minecraft.player == null) {
            return;
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), minecraft.player.registryAccess());
        // Only the villager UUID is sent, and the server looks up the recipe itself rather than
        // taking items from the client.
        buffer.writeUUID(villagerId);
        NetworkManager.sendToServer(TRADE_CONFIRM_CHANNEL, buffer);
    }

    /**
     * Checks whether a player announced support for the trade menu.
     */
    public static boolean hasClientSupport(ServerPlayer player) {
        return supportedClients.contains(player.getUUID());
    }

    /**
     * Removes tracking data when the player disconnects.
     */
    public static void onPlayerQuit(ServerPlayer player) {
        supportedClients.remove(player.getUUID());
    }

    private static void handleTradeRequest(ServerPlayer player, UUID villagerId) {
        if (player == null) {
            return;
        }
        // Re-validate the interaction server-side before consuming items or handing out results.
        ServerLevel level = player.serverLevel();
        TradeStorage storage = TradeStorage.get(level);
        TradeRecipe recipe = storage.get(villagerId).orElse(null);
        if (recipe == null) {
            // Messages passed true show in the action bar rather than in chat.
            player.displayClientMessage(TranslationConfig.component("trade.none"), true);
            return;
        }
        Entity entity = level.getEntity(villagerId);
        if (!(entity instanceof Villager villager)) {
            player.displayClientMessage(TranslationConfig.component("trade.villager_missing"), true);
            // The recipe stays, since the villager may only be in an unloaded chunk; death and
            // delete remove it.
            return;
        }
        // 64.0 is a squared distance, so the limit is 8 blocks. At 9 blocks away the check gives
        // 81 > 64 and the trade is refused.
        if (player.distanceToSqr(villager) > 64.0D) {
            player.displayClientMessage(TranslationConfig.component("trade.too_far"), true);
            return;
        }
        // Inputs are checked before anything is consumed, so a failed check leaves the inventory
        // untouched.
        if (!TradeUtil.hasRequiredItems(player, recipe.inputs())) {
            player.displayClientMessage(TranslationConfig.component("trade.missing_items"), true);
            return;
        }
        TradeUtil.consumeRequiredItems(player, recipe.inputs());
        // The result is copied because addItem can shrink the stack it is given, and the copy
        // keeps the stored recipe's stack intact. Whatever does not fit in the inventory is
        // dropped.
        ItemStack reward = recipe.result().copy();
        if (!player.addItem(reward)) {
            player.drop(reward, false);
        }
        player.displayClientMessage(TranslationConfig.component("trade.completed"), true);
    }
}
