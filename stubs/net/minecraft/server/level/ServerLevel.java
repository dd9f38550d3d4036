// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder, RegistryAccess registryAccess) {
        super(dimension, registryAccess);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }

    /**
     * This stub returns the entities standing in that chunk column, unlike Minecraft, which
     * returns the chunk itself.
     */
    public List<Entity> getChunk(int chunkX, int chunkZ) {
        return getAllEntities().stream()
                .filter(entity -> entity.blockPosition().getX() >> 4 == chunkX && entity.blockPosition().getZ() >> 4 == chunkZ)
                .toList();
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player nearest = null;
        for (Entity candidate : getAllEntities()) {
            if (candidate instanceof Player player && candidate != entity
                    && entity.distanceToSqr(player) < maxDistance * maxDistance
                    && (nearest == null || entity.distanceToSqr(player) < entity.distanceToSqr(nearest))) {
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * This stub only logs the sound, unlike Minecraft, which sends it to nearby players except the
     * one passed.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.log.accept(String.format(Locale.ROOT, "[Sound] tick %d: %s at %d %d %d (%s) volume %.2f pitch %.2f",
                gameTime, sound.getLocation(), pos.getX(), pos.getY(), pos.getZ(), dimension().location(), volume, pitch));
    }
}
