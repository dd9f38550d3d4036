/*
 * Loads the custom villager sound settings from a JSON file into static fields: the sound ids, the
 * interval bounds, the volume and the pitch range. load writes a default file when none exists,
 * then reads each key, falling back to the built-in default for a missing key and to all defaults
 * when reading or parsing throws. pickRandomSound, nextInterval, volume and randomPitch expose the
 * loaded values to the sound playback code. resolveConfigPath picks the file location the same way
 * the settings file does.
 */
package eu.zalsara.villagertradings.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import eu.zalsara.villagertradings.VillagerTradings;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;

public final class VillagerSoundsConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Used when the file lists no usable sounds, so the active list is not left empty through the
     * parse path.
     */
    private static final List<ResourceLocation> DEFAULT_SOUNDS = List.of(
            ResourceLocation.fromNamespaceAndPath(VillagerTradings.MOD_ID, "custom_villager")
    );
    /**
     * Intervals are in game ticks.
     */
    private static final int DEFAULT_MIN_INTERVAL = 200;
    private static final int DEFAULT_MAX_INTERVAL = 600;
    private static final float DEFAULT_VOLUME = 1.0F;
    private static final float DEFAULT_PITCH_MIN = 0.9F;
    private static final float DEFAULT_PITCH_MAX = 1.1F;

    private static List<ResourceLocation> soundEvents = DEFAULT_SOUNDS;
    private static int minInterval = DEFAULT_MIN_INTERVAL;
    private static int maxInterval = DEFAULT_MAX_INTERVAL;
    private static float volume = DEFAULT_VOLUME;
    private static float pitchMin = DEFAULT_PITCH_MIN;
    private static float pitchMax = DEFAULT_PITCH_MAX;

    private VillagerSoundsConfig() {
    }

    /**
     * Not synchronized. Fields are assigned one by one while parsing.
     */
    public static void load() {
        Path path = resolveConfigPath("villager_tradings-sounds.json");
        try {
            if (Files.notExists(path)) {
                writeDefaults(path);
            }
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                if (json != null) {
                    // getAsJsonArray returns null for a missing "sounds" key, which parseSoundList
                    // turns into the defaults. A non-array value throws and lands in the catch.
                    soundEvents = parseSoundList(json.getAsJsonArray("sounds"));
                    // The minimum interval is clamped to at least 40 ticks. Example: a configured
                    // 10 becomes 40.
                    minInterval = Math.max(40, json.has("minIntervalTicks") ? json.get("minIntervalTicks").getAsInt() : DEFAULT_MIN_INTERVAL);
                    // maxInterval never falls below minInterval. Example: min 100 and max 50 give
                    // max 100, so nextInterval always returns 100.
                    maxInterval = Math.max(minInterval, json.has("maxIntervalTicks") ? json.get("maxIntervalTicks").getAsInt() : DEFAULT_MAX_INTERVAL);
                    volume = json.has("volume") ? json.get("volume").getAsFloat() : DEFAULT_VOLUME;
                    pitchMin = json.has("pitchMin") ? json.get("pitchMin").getAsFloat() : DEFAULT_PITCH_MIN;
                    pitchMax = json.has("pitchMax") ? json.get("pitchMax").getAsFloat() : DEFAULT_PITCH_MAX;
                    // Reversed bounds are swapped. Example: pitchMin 1.2 and pitchMax 0.8 become
                    // 0.8 and 1.2.
                    if (pitchMax < pitchMin) {
                        float tmp = pitchMin;
                        pitchMin = pitchMax;
                        pitchMax = tmp;
                    }
                }
            }
        } catch (Exception exception) {
            // Any earlier field assignments are discarded so that no mix of file and default
            // values remains.
            System.err.println("[VillagerTradings] Konnte Villager-Sounds nicht laden: " + exception.getMessage());
            soundEvents = DEFAULT_SOUNDS;
            minInterval = DEFAULT_MIN_INTERVAL;
            maxInterval = DEFAULT_MAX_INTERVAL;
            volume = DEFAULT_VOLUME;
            pitchMin = DEFAULT_PITCH_MIN;
            pitchMax = DEFAULT_PITCH_MAX;
        }
    }

    private static void writeDefaults(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        JsonObject json = new JsonObject();
        JsonArray sounds = new JsonArray();
        DEFAULT_SOUNDS.forEach(id -> sounds.add(id.toString()));
        json.add("sounds", sounds);
        json.addProperty("minIntervalTicks", DEFAULT_MIN_INTERVAL);
        json.addProperty("maxIntervalTicks", DEFAULT_MAX_INTERVAL);
        json.addProperty("volume", DEFAULT_VOLUME);
        json.addProperty("pitchMin", DEFAULT_PITCH_MIN);
        json.addProperty("pitchMax", DEFAULT_PITCH_MAX);
        Files.writeString(path, GSON.toJson(json), StandardCharsets.UTF_8);
    }

    /**
     * Entries that are not primitives, and strings that tryParse rejects, are dropped rather than
     * failing the whole list.
     */
    private static List<ResourceLocation> parseSoundList(JsonArray array) throws JsonParseException {
        if (array == null || array.isEmpty()) {
            return DEFAULT_SOUNDS;
        }
        List<ResourceLocation> result = new ArrayList<>();
        array.forEach(element -> {
            if (element.isJsonPrimitive()) {
                ResourceLocation id = ResourceLocation.tryParse(element.getAsString());
                if (id != null) {
                    result.add(id);
                }
            }
        });
        // If every entry was dropped, the defaults are used. Otherwise the list is returned as an
        // unmodifiable copy.
        return result.isEmpty() ? DEFAULT_SOUNDS : List.copyOf(result);
    }

    public static ResourceLocation pickRandomSound() {
        if (soundEvents.isEmpty()) {
            return null;
        }
        int index = ThreadLocalRandom.current().nextInt(soundEvents.size());
        return soundEvents.get(index);
    }

    public static int nextInterval(ThreadLocalRandom random) {
        // The upper bound is exclusive, so adding 1 makes maxInterval itself reachable. The
        // defaults give 200 to 600 inclusive.
        return random.nextInt(minInterval, maxInterval + 1);
    }

    public static float volume() {
        return volume;
    }

    public static float randomPitch(ThreadLocalRandom random) {
        // Uniform in [pitchMin, pitchMax). Example: with 0.9 and 1.1, a draw of 0.5 gives 0.9 +
        // 0.5 × 0.2 = 1.0.
        return (float) (pitchMin + random.nextDouble() * (pitchMax - pitchMin));
    }

    // Moves a config file from the top-level config folder into the mod's own folder;
    // keeps using the old location if copying fails.
    private static Path resolveConfigPath(String fileName) {
        Path configDir = Platform.getConfigFolder().resolve("VillagerTradings");
        Path newPath = configDir.resolve(fileName);
        Path legacyPath = Platform.getConfigFolder().resolve(fileName);
        // Same rule as in the settings config. The copy never overwrites an existing subfolder
        // file, and the legacy file is kept.
        if (Files.notExists(newPath) && Files.exists(legacyPath)) {
            try {
                Files.createDirectories(configDir);
                Files.copy(legacyPath, newPath);
                return newPath;
            } catch (IOException ignored) {
                return legacyPath;
            }
        }
        return newPath;
    }
}
