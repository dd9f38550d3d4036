// Stand-in for Minecraft's DimensionDataStorage (net.minecraft.world.level.storage): SavedData from memory, else from its file, else new.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        return (T) cache.computeIfAbsent(id, key -> {
            Path file = dataFolder.resolve(key + ".dat");
            if (Files.notExists(file)) {
                return factory.constructor().get();
            }
            try (DataInputStream input = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
                // The factory's DataFixTypes is ignored in this stub, so loading runs no data
                // upgrade and saving writes no data version, unlike the game.
                return factory.deserializer().apply(CompoundTag.read(input).getCompound("data"), registries);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", entry.getValue().save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(
                        Files.newOutputStream(dataFolder.resolve(entry.getKey() + ".dat"))))) {
                    root.write(output);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            entry.getValue().setDirty(false);
        }
    }
}
