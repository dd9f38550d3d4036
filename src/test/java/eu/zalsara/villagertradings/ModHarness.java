/*
 * Sets the mod up once per test run in a static block, then gives each instance its own game
 * directory, server and joined player. The static block points the game folder at START_DIR,
 * constructs the server-side entry with a dedicated-server dist, and runs the client init with the
 * dist briefly set to CLIENT. Each constructor then moves the game folder to its own directory,
 * reloads the three configs, clears any open screen, starts a new server and joins Steve. Tests
 * drive a harness through command and read results through messages, which drains the player's
 * list.
 */
package eu.zalsara.villagertradings;

import dev.architectury.platform.Platform;

import eu.zalsara.alloutstats.neoforge.VillagerTradingsNeoForge;
import eu.zalsara.alloutstats.neoforge.client.VillagerTradingsNeoForgeClient;
import eu.zalsara.villagertradings.config.TranslationConfig;
import eu.zalsara.villagertradings.config.VillagerSettingsConfig;
import eu.zalsara.villagertradings.config.VillagerSoundsConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/** Constructs the mod once as NeoForge and the client would, then gives each test its own server and player. */
final class ModHarness {
    /**
     * Created before the static block runs, since static initialisers run in textual order.
     * StartAndConfigTest reads the configs written here.
     */
    static final Path START_DIR = tempDir();

    static {
        Platform.setGameFolder(START_DIR);
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new VillagerTradingsNeoForge();
        FMLEnvironment.dist = Dist.CLIENT;
        VillagerTradingsNeoForgeClient.init();
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
    }

    final Path gameDir;
    final MinecraftServer server;
    final ServerPlayer player;
    final List<String> log = new ArrayList<>();

    ModHarness() {
        // A fresh directory and permission level 4.
        this(tempDir(), 4);
    }

    ModHarness(Path gameDir, int permissionLevel) {
        this.gameDir = gameDir;
        // Set before the loads so that the configs come from this harness's own directory, as the
        // edited-file tests rely on.
        Platform.setGameFolder(gameDir);
        TranslationConfig.load();
        VillagerSettingsConfig.load();
        VillagerSoundsConfig.load();
        // Minecraft.getInstance() is shared by every harness, so a screen left open by an earlier
        // test is closed first.
        Minecraft.getInstance().setScreen(null);
        server = new MinecraftServer(gameDir);
        // Set before start, so log lines from start-up are captured too.
        server.log = log::add;
        server.start();
        player = server.join("Steve", permissionLevel);
    }

    static Path tempDir() {
        try {
            return Files.createTempDirectory("villager-test");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    void command(String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** The texts the player was shown since the last call. */
    List<String> messages() {
        List<String> texts = player.messages.stream().map(message -> message.text().getString()).toList();
        player.messages.clear();
        return texts;
    }

    void harnessPlayerMovesTo(double x, double y, double z) {
        player.teleportTo(player.serverLevel(), x, y, z);
    }

    Villager spawn(String name, String outcome, String requirements) {
        command("/villager spawn " + name + " " + outcome + " " + requirements);
        // The spawn confirmation is drained, so the caller's next messages() call holds only later
        // texts.
        messages();
        // Quotes are stripped for the lookup: spawning "\"Anna Maria\"" finds Anna Maria.
        return villager(name.replace("\"", ""));
    }

    Villager villager(String name) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Matches names exactly, case included, across all levels; returns null when none
                // matches.
                if (entity instanceof Villager villager && villager.getName().getString().equals(name)) {
                    return villager;
                }
            }
        }
        return null;
    }

    String config(String file) throws IOException {
        return Files.readString(gameDir.resolve("config/VillagerTradings").resolve(file));
    }

    static int count(Player player, String itemPath) {
        // Counts the main inventory only, matching the item's text against minecraft: plus the
        // path; the offhand is left out.
        return player.getInventory().items.stream()
                .filter(stack -> stack.getItem().toString().equals("minecraft:" + itemPath))
                .mapToInt(stack -> stack.getCount())
                .sum();
    }
}
