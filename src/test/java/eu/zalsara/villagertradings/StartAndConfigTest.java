/*
 * Checks the config files the mod writes on start-up and how each one reloads after being edited.
 * The first test reads the files in START_DIR, where ModHarness's static setup ran, and the
 * villagers export in the harness's own folder. The other two tests overwrite a file in the
 * harness's folder and call load again before asserting.
 */
package eu.zalsara.villagertradings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zalsara.villagertradings.config.TranslationConfig;
import eu.zalsara.villagertradings.config.VillagerSettingsConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartAndConfigTest {
    @Test
    void startWritesTheThreeConfigsWithDefaultsAndExportsOnServerStart() throws Exception {
        Path folder = ModHarness.START_DIR.resolve("config/VillagerTradings");
        ModHarness harness = new ModHarness();

        assertTrue(Files.readString(folder.resolve("villager_tradings-translations.json"))
                .contains("\"villager.none\": \"Keine Villager vorhanden.\""));
        assertTrue(Files.readString(folder.resolve("villager_tradings-settings.json")).contains("\"defaultSound\": true"));
        assertTrue(Files.readString(folder.resolve("villager_tradings-sounds.json"))
                .contains("villager_tradings:custom_villager"));
        // The villagers export of a new server is an empty list, indented by two spaces and with
        // no trailing newline.
        assertEquals("{\n  \"villagers\": []\n}", harness.config("villager_tradings-villagers.json"));
    }

    @Test
    void anEditedSettingsFileKeepsItsValuesAndOneThatDoesNotParseLeavesTheDefaults() throws Exception {
        ModHarness harness = new ModHarness();
        Path settings = harness.gameDir.resolve("config/VillagerTradings/villager_tradings-settings.json");

        Files.writeString(settings, "{\"defaultInvulnerable\": true, \"defaultFrozen\": true, \"defaultSound\": false}");
        VillagerSettingsConfig.load();
        assertTrue(VillagerSettingsConfig.defaultInvulnerable() && VillagerSettingsConfig.defaultFrozen());
        assertFalse(VillagerSettingsConfig.defaultSound());
        // Loading a valid edited file keeps its values instead of rewriting the defaults.
        assertTrue(Files.readString(settings).contains("\"defaultFrozen\": true"));

        Files.writeString(settings, "{\"defaultInvulnerable\": tru");
        VillagerSettingsConfig.load();
        // A file cut off mid-value does not parse, so the defaults return: not invulnerable, not
        // frozen, sound on.
        assertFalse(VillagerSettingsConfig.defaultInvulnerable() || VillagerSettingsConfig.defaultFrozen());
        assertTrue(VillagerSettingsConfig.defaultSound());
    }

    @Test
    void translationsFileReplacesBuiltInTextsAndKeepsTheRest() throws Exception {
        ModHarness harness = new ModHarness();
        Files.writeString(harness.gameDir.resolve("config/VillagerTradings/villager_tradings-translations.json"),
                "{\"villager.none\": \"No villagers.\", \"villager.removed\": \"Removed {0}.\"}");
        TranslationConfig.load();

        harness.command("/villager list");
        assertEquals("No villagers.", harness.messages().getFirst());
        assertEquals("Removed Bob.", TranslationConfig.format("villager.removed", "Bob"));
        // Keys missing from the file keep their built-in text, with the arguments filled in by
        // position.
        assertEquals("Seite 3 existiert nicht. Maximal: 1", TranslationConfig.format("villager.page_missing", 3, 1));
    }
}
