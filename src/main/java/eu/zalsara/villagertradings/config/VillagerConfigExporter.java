/*
 * Writes a pretty-printed JSON snapshot of all tracked villagers to
 * villager_tradings-villagers.json in the mod's config subfolder. It walks the records sorted by
 * name, writes each villager's identity, dimension, position and flags, and adds the trade recipe
 * found in any level's TradeStorage. Each call overwrites the file.
 */
package eu.zalsara.villagertradings.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.architectury.platform.Platform;

import eu.zalsara.villagertradings.api.trade.TradeRecipe;
import eu.zalsara.villagertradings.api.trade.TradeStorage;
import eu.zalsara.villagertradings.commands.VillagerDataStorage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class VillagerConfigExporter {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "villager_tradings-villagers.json";

    private VillagerConfigExporter() {
    }

    /**
     * A null server or a missing overworld makes the call a no-op and leaves any previous file
     * untouched.
     */
    public static void exportAll(MinecraftServer server) {
        if (server == null) {
            return;
        }
        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return;
        }
        VillagerDataStorage villagerStorage = VillagerDataStorage.get(overworld);
        JsonArray villagers = new JsonArray();
        // Each entry holds id, name, dimension, a nested position object with x, y and z,
        // lookAtNearest, soundEnabled and an optional recipe; villagers without a recipe simply
        // lack that field.
        villagerStorage.list().forEach(tracked -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", tracked.id().toString());
            entry.addProperty("name", tracked.name());
            entry.addProperty("dimension", tracked.dimension().location().toString());
            JsonObject pos = new JsonObject();
            pos.addProperty("x", tracked.x());
            pos.addProperty("y", tracked.y());
            pos.addProperty("z", tracked.z());
            entry.add("position", pos);
            entry.addProperty("lookAtNearest", tracked.lookAtNearest());
            entry.addProperty("soundEnabled", resolveSound(server, tracked.id()));
            Optional<TradeRecipe> recipe = findRecipe(server, tracked.id());
            recipe.ifPresent(value -> entry.add("recipe", serializeRecipe(value)));
            villagers.add(entry);
        });
        JsonObject root = new JsonObject();
        root.add("villagers", villagers);
        Path configDir = Platform.getConfigFolder().resolve("VillagerTradings");
        Path configPath = configDir.resolve(FILE_NAME);
        // Write errors are logged and swallowed, so the export never throws to its caller.
        try {
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            System.err.println("[VillagerTradings] Konnte Villager-Config nicht schreiben: " + exception.getMessage());
        }
    }

    /**
     * Searches every level and returns the first recipe stored for the UUID, so if several levels
     * hold one, level order decides which is used.
     */
    private static Optional<TradeRecipe> findRecipe(MinecraftServer server, UUID villagerId) {
        for (ServerLevel level : server.getAllLevels()) {
            Optional<TradeRecipe> recipe = TradeStorage.get(level).get(villagerId);
            if (recipe.isPresent()) {
                return recipe;
            }
        }
        return Optional.empty();
    }

    /**
     * Looks the id up again in the shared storage; an unknown id falls back to the config default
     * rather than to the stored defaultSound.
     */
    private static boolean resolveSound(MinecraftServer server, UUID villagerId) {
        VillagerDataStorage storage = VillagerDataStorage.get(server.overworld());
        return storage.find(villagerId).map(VillagerDataStorage.TrackedVillager::soundEnabled)
                .orElse(VillagerSettingsConfig.defaultSound());
    }

    private static JsonObject serializeRecipe(TradeRecipe recipe) {
        JsonObject obj = new JsonObject();
        JsonArray inputs = new JsonArray();
        for (ItemStack stack : recipe.inputs()) {
            inputs.add(serializeStack(stack));
        }
        obj.add("inputs", inputs);
        obj.add("result", serializeStack(recipe.result()));
        return obj;
    }

    /**
     * Only the item id and count are written, so other stack data such as custom names or
     * enchantments is not part of the export.
     */
    private static JsonObject serializeStack(ItemStack stack) {
        JsonObject json = new JsonObject();
        json.addProperty("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        return json;
    }
}
