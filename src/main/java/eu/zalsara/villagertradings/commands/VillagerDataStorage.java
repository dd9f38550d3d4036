/*
 * Keeps a persistent record of villagers by entity UUID, together with three server-wide default
 * flags, inside the world's saved data. get() always resolves the instance through the overworld,
 * so every dimension shares one copy. A fresh instance takes its defaults from
 * VillagerSettingsConfig, while load() rebuilds one from NBT and save() writes it back. Entries
 * are immutable TrackedVillager records, so every mutator builds a replacement record, puts it
 * under the same UUID and calls setDirty() so the game writes it out on its next save; mutators
 * that find no entry or no change skip setDirty().
 */
package eu.zalsara.villagertradings.commands;

import eu.zalsara.villagertradings.config.VillagerSettingsConfig;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistente Verwaltung aller Villager, die über diesen Mod registriert wurden.
 */
public final class VillagerDataStorage extends SavedData {

    /**
     * Name of the saved-data file; changing it makes existing worlds open with an empty storage.
     */
    private static final String STORAGE_ID = "villager_tradings_villagers";
    /**
     * The NBT keys below are the on-disk format shared by load() and save(); renaming one makes
     * older saves lose that value.
     */
    private static final String KEY_ENTRIES = "villagers";
    private static final String KEY_DEFAULT_INVULNERABLE = "defaultInvulnerable";
    private static final String KEY_DEFAULT_FROZEN = "defaultFrozen";
    private static final String KEY_DEFAULT_SOUND = "defaultSound";
    private static final String KEY_UUID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DIMENSION = "dimension";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_Z = "z";
    private static final String KEY_LOOK_AUTO = "lookAtNearest";
    private static final String KEY_SOUND = "soundEnabled";

    private boolean defaultInvulnerable;
    private boolean defaultFrozen;
    private boolean defaultSound;
    /**
     * Keyed by the villager's entity UUID, which is also stored inside each record, so one
     * villager has at most one entry.
     */
    private final Map<UUID, TrackedVillager> villagers = new HashMap<>();

    public static SavedData.Factory<VillagerDataStorage> factory() {
        return new SavedData.Factory<>(
                () -> new VillagerDataStorage(
                        VillagerSettingsConfig.defaultInvulnerable(),
                        VillagerSettingsConfig.defaultFrozen(),
                        VillagerSettingsConfig.defaultSound()
                ),
                VillagerDataStorage::load,
                null
        );
    }

    /**
     * The level passed in only serves to reach the server; computeIfAbsent loads the saved file if
     * it exists and otherwise creates a new instance through factory() with config defaults.
     */
    public static VillagerDataStorage get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        if (overworld == null) {
            throw new IllegalStateException("Overworld is not available for villager data storage.");
        }
        return overworld.getDataStorage().computeIfAbsent(factory(), STORAGE_ID);
    }

    /**
     * The constructor values are overwritten right below. When keys are missing,
     * defaultInvulnerable and defaultFrozen read as false through getBoolean, while defaultSound
     * explicitly falls back to true.
     */
    public static VillagerDataStorage load(CompoundTag tag, HolderLookup.Provider lookup) {
        VillagerDataStorage storage = new VillagerDataStorage(
                false,
                false,
                true
        );

        storage.defaultInvulnerable = tag.getBoolean(KEY_DEFAULT_INVULNERABLE);
        storage.defaultFrozen = tag.getBoolean(KEY_DEFAULT_FROZEN);
        storage.defaultSound = tag.contains(KEY_DEFAULT_SOUND) ? tag.getBoolean(KEY_DEFAULT_SOUND) : true;

        // Only a list tag is read. Entries without a UUID or with an unparsable dimension are
        // dropped one by one instead of failing the whole load.
        if (tag.contains(KEY_ENTRIES, Tag.TAG_LIST)) {
            ListTag entries = tag.getList(KEY_ENTRIES, Tag.TAG_COMPOUND);
            for (Tag element : entries) {
                if (!(element instanceof CompoundTag entry) || !entry.hasUUID(KEY_UUID)) {
                    continue;
                }
                UUID id = entry.getUUID(KEY_UUID);
                String name = entry.getString(KEY_NAME);
                ResourceLocation dimensionId = ResourceLocation.tryParse(entry.getString(KEY_DIMENSION));
                if (dimensionId == null) {
                    continue;
                }
                ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
                double x = entry.getDouble(KEY_X);
                double y = entry.getDouble(KEY_Y);
                double z = entry.getDouble(KEY_Z);
                // Older entries without these flags get lookAtNearest false and sound enabled.
                boolean lookAtNearest = entry.contains(KEY_LOOK_AUTO) && entry.getBoolean(KEY_LOOK_AUTO);
                boolean soundEnabled = !entry.contains(KEY_SOUND) || entry.getBoolean(KEY_SOUND);
                // If the list holds the same UUID twice, the later entry overwrites the earlier
                // one.
                storage.villagers.put(id, new TrackedVillager(id, name, dimension, x, y, z, lookAtNearest, soundEnabled));
            }
        }
        return storage;
    }

    /**
     * Every entry is written with both flags, so a save followed by load() round-trips all fields;
     * the dimension goes out as its resource location string, which load() parses back.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putBoolean(KEY_DEFAULT_INVULNERABLE, defaultInvulnerable);
        tag.putBoolean(KEY_DEFAULT_FROZEN, defaultFrozen);
        tag.putBoolean(KEY_DEFAULT_SOUND, defaultSound);
        ListTag entries = new ListTag();
        for (TrackedVillager villager : villagers.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID(KEY_UUID, villager.id());
            entry.putString(KEY_NAME, villager.name());
            entry.putString(KEY_DIMENSION, villager.dimension().location().toString());
            entry.putDouble(KEY_X, villager.x());
            entry.putDouble(KEY_Y, villager.y());
            entry.putDouble(KEY_Z, villager.z());
            entry.putBoolean(KEY_LOOK_AUTO, villager.lookAtNearest());
            entry.putBoolean(KEY_SOUND, villager.soundEnabled());
            entries.add(entry);
        }
        tag.put(KEY_ENTRIES, entries);
        return tag;
    }

    private VillagerDataStorage(boolean defaultInvulnerable, boolean defaultFrozen, boolean defaultSound) {
        this.defaultInvulnerable = defaultInvulnerable;
        this.defaultFrozen = defaultFrozen;
        this.defaultSound = defaultSound;
    }

    public boolean defaultInvulnerable() {
        return defaultInvulnerable;
    }

    public boolean defaultFrozen() {
        return defaultFrozen;
    }

    public boolean defaultSound() {
        return defaultSound;
    }

    /**
     * Marks dirty only on an actual change, so repeated identical calls trigger no save; the two
     * setters below follow the same rule.
     */
    public void setDefaultInvulnerable(boolean value) {
        if (defaultInvulnerable != value) {
            defaultInvulnerable = value;
            setDirty();
        }
    }

    public void setDefaultFrozen(boolean value) {
        if (defaultFrozen != value) {
            defaultFrozen = value;
            setDirty();
        }
    }

    public void setDefaultSound(boolean value) {
        if (defaultSound != value) {
            defaultSound = value;
            setDirty();
        }
    }

    /**
     * Registers the villager or refreshes it with its current name, dimension and exact
     * coordinates. An existing entry keeps its lookAtNearest and soundEnabled flags, while a new
     * one starts with lookAtNearest false and soundEnabled taken from defaultSound. It marks dirty
     * even when nothing changed.
     */
    public TrackedVillager track(Villager villager) {
        String name = resolveVillagerName(villager);
        TrackedVillager existing = villagers.get(villager.getUUID());
        boolean lookAtNearest = existing != null && existing.lookAtNearest();
        boolean soundEnabled = existing != null ? existing.soundEnabled() : defaultSound;
        TrackedVillager tracked = new TrackedVillager(
                villager.getUUID(),
                name,
                villager.level().dimension(),
                villager.getX(),
                villager.getY(),
                villager.getZ(),
                lookAtNearest,
                soundEnabled
        );
        villagers.put(tracked.id(), tracked);
        setDirty();
        return tracked;
    }

    /**
     * An unknown id is a no-op and triggers no save.
     */
    public void remove(UUID id) {
        if (villagers.remove(id) != null) {
            setDirty();
        }
    }

    /**
     * Matching ignores case and surrounding whitespace, so "  Bob " finds a stored "bob"; stored
     * names are already trimmed by resolveVillagerName. A blank query returns empty. If two
     * villagers share a name, the one returned follows HashMap iteration order, which is not
     * fixed.
     */
    public Optional<TrackedVillager> findByName(String rawName) {
        String name = rawName.trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) {
            return Optional.empty();
        }
        return villagers.values().stream()
                .filter(v -> v.name().toLowerCase(Locale.ROOT).equals(name))
                .findFirst();
    }

    public Optional<TrackedVillager> find(UUID id) {
        return Optional.ofNullable(villagers.get(id));
    }

    /**
     * Builds a new list sorted by name ignoring case, for example "alice", "Bob", "carl"; later
     * changes to the map do not alter it.
     */
    public List<TrackedVillager> list() {
        return villagers.values().stream()
                .sorted(Comparator.comparing(TrackedVillager::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Same ordering as list(), but names only; duplicate names appear once per villager.
     */
    public List<String> listNames() {
        return villagers.values().stream()
                .map(TrackedVillager::name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Stores the horizontal centre of the block: BlockPos(10, 64, -3) becomes x 10.5, y 64, z
     * -2.5. Unknown ids are ignored, so this never creates an entry.
     */
    public void updatePosition(UUID id, ResourceKey<Level> dimension, BlockPos pos) {
        TrackedVillager existing = villagers.get(id);
        if (existing == null) {
            return;
        }
        TrackedVillager updated = new TrackedVillager(
                id,
                existing.name(),
                dimension,
                pos.getX() + 0.5,
                pos.getY(),
                pos.getZ() + 0.5,
                existing.lookAtNearest(),
                existing.soundEnabled()
        );
        villagers.put(id, updated);
        setDirty();
    }

    /**
     * Re-reads the name from the live entity and keeps the stored position and flags. Untracked
     * villagers are ignored.
     */
    public void updateName(Villager villager) {
        TrackedVillager existing = villagers.get(villager.getUUID());
        if (existing == null) {
            return;
        }
        String name = resolveVillagerName(villager);
        villagers.put(existing.id(), new TrackedVillager(
                existing.id(),
                name,
                existing.dimension(),
                existing.x(),
                existing.y(),
                existing.z(),
                existing.lookAtNearest(),
                existing.soundEnabled()
        ));
        setDirty();
    }

    /**
     * Returns empty for an unknown id. If the flag already matches, it returns the existing record
     * without marking dirty; otherwise it returns the replacement record.
     */
    public Optional<TrackedVillager> setLookAtNearest(UUID id, boolean value) {
        TrackedVillager existing = villagers.get(id);
        if (existing == null) {
            return Optional.empty();
        }
        if (existing.lookAtNearest() == value) {
            return Optional.of(existing);
        }
        TrackedVillager updated = new TrackedVillager(
                existing.id(),
                existing.name(),
                existing.dimension(),
                existing.x(),
                existing.y(),
                existing.z(),
                value,
                existing.soundEnabled()
        );
        villagers.put(id, updated);
        setDirty();
        return Optional.of(updated);
    }

    /**
     * Same contract as setLookAtNearest, applied to the sound flag.
     */
    public Optional<TrackedVillager> setSoundEnabled(UUID id, boolean value) {
        TrackedVillager existing = villagers.get(id);
        if (existing == null) {
            return Optional.empty();
        }
        if (existing.soundEnabled() == value) {
            return Optional.of(existing);
        }
        TrackedVillager updated = new TrackedVillager(
                existing.id(),
                existing.name(),
                existing.dimension(),
                existing.x(),
                existing.y(),
                existing.z(),
                existing.lookAtNearest(),
                value
        );
        villagers.put(id, updated);
        setDirty();
        return Optional.of(updated);
    }

    /**
     * A custom name wins over the entity's default name. Trimming keeps stored names consistent
     * with the trimmed queries in findByName.
     */
    private static String resolveVillagerName(Villager villager) {
        Component displayName = villager.getCustomName() != null ? villager.getCustomName() : villager.getName();
        return displayName.getString().trim();
    }

    /**
     * Immutable snapshot of one villager. Coordinates are doubles, so track() keeps exact entity
     * positions while updatePosition stores block centres.
     */
    public record TrackedVillager(UUID id, String name, ResourceKey<Level> dimension, double x, double y, double z, boolean lookAtNearest, boolean soundEnabled) {}
}
