/*
 * Drives the mod through a ModHarness and checks its in-world effects: protection of tracked
 * invulnerable villagers, cleanup of trade and tracking data on death, muting with randomly timed
 * sounds, the sounds config and its fallbacks, persistence across a restart, and loading of a
 * saved VillagerDataStorage tag. Tests set state with spawn and chat commands. They then read it
 * back from the storages, the config files, chat messages and the harness log, whose sound lines
 * soundTicks turns into tick numbers.
 */
package eu.zalsara.villagertradings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zalsara.villagertradings.api.trade.TradeStorage;
import eu.zalsara.villagertradings.commands.VillagerDataStorage;
import eu.zalsara.villagertradings.config.VillagerSoundsConfig;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class WorldTest {
    /**
     * JUnit makes a new WorldTest for each test method, so each test has its own harness.
     */
    private final ModHarness harness = new ModHarness();

    /**
     * Takes the text between the 13-character prefix "[Sound] tick " and the first colon, so
     * "[Sound] tick 350: ..." yields 350.
     */
    private List<Long> soundTicks() {
        return harness.log.stream().filter(line -> line.startsWith("[Sound] tick "))
                .map(line -> Long.parseLong(line.substring(13, line.indexOf(':')))).toList();
    }

    @Test
    void aTrackedInvulnerableVillagerTakesOnlyDamageThatBypassesInvulnerability() {
        Villager bob = harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3");
        harness.command("/villager settings invulnerable true Bob");

        // Plain damage is refused and health stays at 20, while damage tagged to bypass
        // invulnerability lands and brings it to 15.
        assertFalse(bob.hurt(new DamageSource("generic"), 5.0F));
        assertEquals(20.0F, bob.getHealth());
        assertTrue(bob.hurt(new DamageSource("outOfWorld", DamageTypeTags.BYPASSES_INVULNERABILITY), 5.0F));
        assertEquals(15.0F, bob.getHealth());

        // This villager was never spawned through the harness, yet it must be hurt despite its
        // invulnerable flag, so the refusal above comes from tracking.
        Villager untracked = EntityType.VILLAGER.create(harness.server.overworld());
        untracked.setInvulnerable(true);
        harness.server.overworld().addFreshEntity(untracked);
        assertTrue(untracked.hurt(new DamageSource("generic"), 5.0F));
    }

    @Test
    void deathRemovesTheTradeAndDataAndRewritesTheExport() throws Exception {
        Villager bob = harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3");
        harness.spawn("Cleo", "minecraft:bread", "minecraft:wheat:1");

        // Cleo survives, so the export check shows that the rewrite keeps other villagers while it
        // drops Bob.
        bob.kill();

        assertTrue(TradeStorage.get(harness.server.overworld()).get(bob.getUUID()).isEmpty());
        assertTrue(VillagerDataStorage.get(harness.server.overworld()).find(bob.getUUID()).isEmpty());
        String export = harness.config("villager_tradings-villagers.json");
        assertTrue(export.contains("Cleo") && !export.contains("Bob"));
    }

    @Test
    void trackedVillagersAreMutedAndPlayTheirSoundOnARandomSchedule() {
        Villager cleo = harness.spawn("Cleo", "minecraft:bread", "minecraft:wheat:1");
        Villager quiet = harness.spawn("Quiet", "minecraft:bread", "minecraft:wheat:1");
        harness.command("/villager settings sound false Quiet");
        // Unmuting both first means the final isSilent check shows that ticking mutes them again.
        cleo.setSilent(false);
        quiet.setSilent(false);

        for (int i = 0; i < 700; i++) {
            harness.server.tick();
        }

        assertTrue(cleo.isSilent() && quiet.isSilent());
        List<Long> ticks = soundTicks();
        // At least two sound lines are needed so the loop has a pair to check; each gap must be
        // 200 to 600 ticks, e.g. sounds at ticks 150 and 410 give a gap of 260.
        assertTrue(ticks.size() >= 2, harness.log::toString);
        for (int i = 1; i < ticks.size(); i++) {
            long gap = ticks.get(i) - ticks.get(i - 1);
            assertTrue(gap >= 200 && gap <= 600, "gap " + gap);
        }
        // allMatch passes on an empty log, but the size check above rules that out.
        assertTrue(harness.log.stream().allMatch(line -> line.contains(" at 0 64 0 ")));
    }

    @Test
    void theSoundsFileIsObeyedWithItsClampsAndABadFileFallsBackToAllDefaults() throws Exception {
        var file = harness.gameDir.resolve("config/VillagerTradings/villager_tradings-sounds.json");
        Files.writeString(file, "{\"sounds\": [\"Bad Id\", \"minecraft:entity.cat.ambient\"], \"minIntervalTicks\": 10,"
                + " \"maxIntervalTicks\": 5, \"volume\": 0.5, \"pitchMin\": 1.5, \"pitchMax\": 1.25}");
        VillagerSoundsConfig.load();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Expected corrections: the malformed id is dropped, a 10-to-5 interval yields exactly 40,
        // the reversed pitch pair becomes 1.25 to 1.5, and the volume of 0.5 stays.
        assertEquals("minecraft:entity.cat.ambient", VillagerSoundsConfig.pickRandomSound().toString());
        assertEquals(40, VillagerSoundsConfig.nextInterval(random));
        float pitch = VillagerSoundsConfig.randomPitch(random);
        assertTrue(pitch >= 1.25F && pitch <= 1.5F);
        assertEquals(0.5F, VillagerSoundsConfig.volume());

        // An empty sound list plus a text volume rejects the whole file, so even the interval it
        // never set returns to 200 to 600.
        Files.writeString(file, "{\"sounds\": [], \"volume\": \"loud\"}");
        VillagerSoundsConfig.load();
        assertEquals("villager_tradings:custom_villager", VillagerSoundsConfig.pickRandomSound().toString());
        assertEquals(1.0F, VillagerSoundsConfig.volume());
        int interval = VillagerSoundsConfig.nextInterval(random);
        assertTrue(interval >= 200 && interval <= 600);
    }

    @Test
    void theDataSurvivesARestartOnTheSameGameDir() throws Exception {
        harness.spawn("Cleo", "minecraft:bread", "minecraft:wheat:1");
        harness.command("/villager settings freeze true");
        // Stopping must save the data, and the export is then deleted, so finding Cleo in it after
        // the restart proves it is rebuilt from saved state.
        harness.server.quit(harness.player);
        harness.server.stop();
        Files.delete(harness.gameDir.resolve("config/VillagerTradings/villager_tradings-villagers.json"));

        ModHarness restarted = new ModHarness(harness.gameDir, 4);
        assertTrue(restarted.config("villager_tradings-villagers.json").contains("\"name\": \"Cleo\""));
        restarted.command("/villager list");
        assertEquals("Cleo - 0 / 64 / 0 selling minecraft:bread", restarted.messages().get(1));
        assertTrue(VillagerDataStorage.get(restarted.server.overworld()).defaultFrozen());
        // Cleo is not loaded after the restart, so delete can only drop the saved data, as the
        // reply says.
        restarted.command("/villager delete Cleo");
        assertEquals(List.of("Daten fuer 'Cleo' wurden entfernt. Der Villager war nicht geladen."), restarted.messages());
    }

    @Test
    void storageLoadSkipsBadEntriesAndKeepsSoundOnWhenTheKeyIsAbsent() {
        UUID id = UUID.randomUUID();
        CompoundTag good = new CompoundTag();
        good.putUUID("id", id);
        good.putString("name", "Bob");
        good.putString("dimension", "minecraft:the_nether");
        CompoundTag badDimension = new CompoundTag();
        badDimension.putUUID("id", UUID.randomUUID());
        badDimension.putString("dimension", "Not Valid");
        CompoundTag noId = new CompoundTag();
        noId.putString("name", "Ghost");
        ListTag entries = new ListTag();
        entries.addAll(List.of(good, badDimension, noId));
        CompoundTag tag = new CompoundTag();
        tag.put("villagers", entries);

        // Of the three entries, one has an invalid dimension and one has no id, so only the first
        // may be kept.
        VillagerDataStorage storage = VillagerDataStorage.load(tag, null);

        assertEquals(1, storage.list().size());
        // The entry has no sound key, so sound defaults to on, while lookAtNearest, also absent,
        // defaults to off.
        assertTrue(storage.defaultSound() && storage.find(id).orElseThrow().soundEnabled());
        assertFalse(storage.find(id).orElseThrow().lookAtNearest());
        assertEquals(Level.NETHER, storage.find(id).orElseThrow().dimension());

        storage.updatePosition(id, Level.OVERWORLD, new BlockPos(10, 64, -3));
        VillagerDataStorage.TrackedVillager moved = storage.find(id).orElseThrow();
        // The block centre goes into x and z and the block bottom into y: 10 becomes 10.5, -3
        // becomes -2.5, and 64 stays 64.0.
        assertEquals(List.of(10.5, 64.0, -2.5), List.of(moved.x(), moved.y(), moved.z()));
    }
}
