/*
 * Keeps one trade recipe per villager UUID as saved data on a server level, so that assigned
 * trades persist with the world. get fetches the instance under a fixed storage id or creates it.
 * put, remove and get change and read the in-memory map, and a change through put or remove marks
 * the data dirty so the level writes it again. load rebuilds the map from the saved list and skips
 * malformed entries. save first drops recipes with empty or missing stacks, then writes each
 * remaining one as a compound holding its UUID, its input list and its result.
 */
package eu.zalsara.villagertradings.api.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class TradeStorage extends SavedData {
    private static final String STORAGE_ID = "villager_tradings_trades";
    private static final String KEY_ENTRIES = "entries";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_INPUTS = "inputs";
    private static final String KEY_RESULT = "result";

    /**
     * A second put for the same villager replaces the first recipe.
     */
    private final Map<UUID, TradeRecipe> recipes = new HashMap<>();

    /**
     * Creates an empty store when the level has none saved and uses load otherwise; no data-fixer
     * type is given.
     */
    public static SavedData.Factory<TradeStorage> factory() {
        return new SavedData.Factory<>(
                TradeStorage::new, TradeStorage::load, null);
    }

    /**
     * Repeated calls on one level return the same instance, since the data storage keeps it under
     * STORAGE_ID.
     */
    public static TradeStorage get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), STORAGE_ID);
    }

    public static TradeStorage load(CompoundTag tag, HolderLookup.Provider lookup) {
        TradeStorage storage = new TradeStorage();
        if (tag.contains(KEY_ENTRIES, Tag.TAG_LIST)) {
            ListTag list = tag.getList(KEY_ENTRIES, Tag.TAG_COMPOUND);
            for (Tag element : list) {
                // Entries that are not compounds or lack a UUID are skipped, and the rest of the
                // load continues.
                if (!(element instanceof CompoundTag entry) || !entry.hasUUID(KEY_UUID)) {
                    continue;
                }

                UUID id = entry.getUUID(KEY_UUID);
                List<ItemStack> inputs = new ArrayList<>();
                if (entry.contains(KEY_INPUTS, Tag.TAG_LIST)) {
                    ListTag inputTags = entry.getList(KEY_INPUTS, Tag.TAG_COMPOUND);
                    for (Tag inputTag : inputTags) {
                        if (inputTag instanceof CompoundTag compound) {
                            // parseOptional gives an empty stack for data it cannot read instead
                            // of throwing; such an empty input survives the load but is pruned at
                            // the next save.
                            inputs.add(ItemStack.parseOptional(lookup, compound));
                        }
                    }
                }

                // A missing result key reads as an empty compound, which parses to an empty stack,
                // so the check below drops the entry, as it does entries without any input
                // compounds; a later entry with the same UUID overwrites an earlier one.
                ItemStack result = ItemStack.parseOptional(lookup, entry.getCompound(KEY_RESULT));
                if (!inputs.isEmpty() && !result.isEmpty()) {
                    storage.recipes.put(id, new TradeRecipe(inputs, result));
                }
            }
        }

        return storage;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        // Pruning works on the live map, so invalid recipes also disappear from memory, and only
        // non-empty stacks reach save below.
        this.recipes.entrySet().removeIf(entry -> isInvalid(entry.getValue()));

        this.recipes.forEach(
                (uuid, recipe) -> {
                    CompoundTag entry = new CompoundTag();
                    entry.putUUID(KEY_UUID, uuid);

                    ListTag inputs = new ListTag();
                    for (ItemStack stack : recipe.inputs()) {
                        inputs.add(stack.save(lookup, new CompoundTag()));
                    }
                    entry.put(KEY_INPUTS, inputs);
                    entry.put(KEY_RESULT, recipe.result().save(lookup));

                    list.add(entry);
                });

        tag.put(KEY_ENTRIES, list);
        return tag;
    }

    public void put(UUID villagerId, TradeRecipe recipe) {
        this.recipes.put(villagerId, recipe);
        setDirty();
    }

    public void remove(UUID villagerId) {
        // Marks the data dirty only when a recipe was actually removed, so removing an unknown
        // villager causes no write.
        if (this.recipes.remove(villagerId) != null) {
            setDirty();
        }
    }

    public Optional<TradeRecipe> get(UUID villagerId) {
        return Optional.ofNullable(this.recipes.get(villagerId));
    }

    /**
     * A recipe counts as invalid when it is null, its result is empty, its input list is null or
     * empty, or any single input is null or empty.
     */
    private static boolean isInvalid(TradeRecipe recipe) {
        if (recipe == null) {
            return true;
        }

        ItemStack result = recipe.result();
        if (result.isEmpty()) {
            return true;
        }

        List<ItemStack> inputs = recipe.inputs();
        if (inputs == null || inputs.isEmpty()) {
            return true;
        }

        for (ItemStack stack : inputs) {
            if (stack == null || stack.isEmpty()) {
                return true;
            }
        }

        return false;
    }
}
