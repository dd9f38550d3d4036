// Stand-in for Architectury's NetworkManager (dev.architectury.networking): a loopback between the two sides of one JVM.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class NetworkManager {
    private static final Map<String, NetworkReceiver> RECEIVERS = new HashMap<>();

    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    public interface NetworkReceiver {
        void receive(RegistryFriendlyByteBuf buf, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver receiver) {
        RECEIVERS.put(key(FMLEnvironment.dist, side, id), receiver);
    }

    public static void sendToServer(ResourceLocation id, RegistryFriendlyByteBuf buf) {
        deliver(key(Dist.DEDICATED_SERVER, Side.C2S, id), buf, Minecraft.getInstance().player);
    }

    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, RegistryFriendlyByteBuf buf) {
        // Ignores the player argument and delivers in-process, whereas Architectury sends the
        // packet over that player's connection.
        deliver(key(Dist.CLIENT, Side.S2C, id), buf, Minecraft.getInstance().player);
    }

    private static void deliver(String key, RegistryFriendlyByteBuf buf, Player player) {
        NetworkReceiver receiver = RECEIVERS.get(key);
        if (receiver != null) {
            receiver.receive(buf, new PacketContext() {
                @Override
                public Player getPlayer() {
                    return player;
                }

                @Override
                public void queue(Runnable runnable) {
                    // Runs the task at once on the caller's thread, whereas Architectury defers it
                    // to the game thread.
                    runnable.run();
                }
            });
        }
    }

    private static String key(Dist dist, Side side, ResourceLocation id) {
        return dist + "/" + side + "/" + id;
    }
}
