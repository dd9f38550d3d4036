/*
 * Keeps the default invulnerable, frozen and sound flags in static fields, backed by a
 * pretty-printed JSON file. load reads the file, first creating it with false, false and true when
 * it is absent, and updateDefaults replaces the flags and rewrites the file only when one of them
 * changes. Both locate the file through resolveConfigPath, which prefers a VillagerTradings
 * subfolder and copies an older top-level file into it. The getters return whatever the last load
 * or update stored.
 */
package eu.zalsara.villagertradings.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class VillagerSettingsConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String KEY_DEFAULT_INVULNERABLE = "defaultInvulnerable";
    private static final String KEY_DEFAULT_FROZEN = "defaultFrozen";
    private static final String KEY_DEFAULT_SOUND = "defaultSound";
    private static boolean defaultInvulnerable;
    private static boolean defaultFrozen;
    /**
     * Starts true so the getter reports sound on before load has run.
     */
    private static boolean defaultSound = true;

    private VillagerSettingsConfig() {
    }

    /**
     * Synchronized on the class, like updateDefaults, so a reload and an update cannot interleave
     * their field writes.
     */
    public static synchronized void load() {
        Path configPath = resolveConfigPath("villager_tradings-settings.json");
        boolean invulnerable = false;
        boolean frozen = false;
        boolean sound = true;
        // Values are parsed into locals and copied to the fields after the try, so a failure keeps
        // the keys read before it and falls back to false, false, true for the rest.
        try {
            if (Files.notExists(configPath)) {
                write(configPath, invulnerable, frozen, sound);
            }
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                // fromJson gives null for an empty file, which leaves all three defaults.
                if (json != null) {
                    if (json.has(KEY_DEFAULT_INVULNERABLE)) {
                        invulnerable = json.get(KEY_DEFAULT_INVULNERABLE).getAsBoolean();
                    }
                    if (json.has(KEY_DEFAULT_FROZEN)) {
                        frozen = json.get(KEY_DEFAULT_FROZEN).getAsBoolean();
                    }
                    if (json.has(KEY_DEFAULT_SOUND)) {
                        sound = json.get(KEY_DEFAULT_SOUND).getAsBoolean();
                    }
                }
            }
        } catch (Exception exception) {
            System.err.println("[VillagerTradings] Konnte Villager-Settings nicht laden: " + exception.getMessage());
        }
        defaultInvulnerable = invulnerable;
        defaultFrozen = frozen;
        defaultSound = sound;
    }

    public static synchronized void updateDefaults(boolean invulnerable, boolean frozen, boolean sound) {
        // Skipping an unchanged update avoids rewriting the file.
        if (defaultInvulnerable == invulnerable && defaultFrozen == frozen && defaultSound == sound) {
            return;
        }
        // The fields change before the write, so a failed save still alters the in-memory defaults
        // until the next load.
        defaultInvulnerable = invulnerable;
        defaultFrozen = frozen;
        defaultSound = sound;
        Path configPath = resolveConfigPath("villager_tradings-settings.json");
        try {
            write(configPath, defaultInvulnerable, defaultFrozen, defaultSound);
        } catch (IOException exception) {
            System.err.println("[VillagerTradings] Konnte Villager-Settings nicht speichern: " + exception.getMessage());
        }
    }

    /**
     * Always writes all three keys and replaces any existing file content.
     */
    private static void write(Path configPath, boolean invulnerable, boolean frozen, boolean sound) throws IOException {
        Files.createDirectories(configPath.getParent());
        JsonObject json = new JsonObject();
        json.addProperty(KEY_DEFAULT_INVULNERABLE, invulnerable);
        json.addProperty(KEY_DEFAULT_FROZEN, frozen);
        json.addProperty(KEY_DEFAULT_SOUND, sound);
        Files.writeString(configPath, GSON.toJson(json), StandardCharsets.UTF_8);
    }

    // Moves a config file from the top-level config folder into the mod's own folder;
    // keeps using the old location if copying fails.
    private static Path resolveConfigPath(String fileName) {
        Path configDir = Platform.getConfigFolder().resolve("VillagerTradings");
        Path newPath = configDir.resolve(fileName);
        Path legacyPath = Platform.getConfigFolder().resolve(fileName);
        // The copy runs only when the subfolder file is missing, so a later legacy file never
        // overwrites it. The legacy file stays in place. When neither file exists, the new path is
        // returned and the caller creates it there.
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

    public static boolean defaultInvulnerable() {
        return defaultInvulnerable;
    }

    public static boolean defaultFrozen() {
        return defaultFrozen;
    }

    public static boolean defaultSound() {
        return defaultSound;
    }
}
