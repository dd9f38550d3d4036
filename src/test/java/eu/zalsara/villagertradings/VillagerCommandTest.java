/*
 * Runs each /villager subcommand as Steve in a fresh harness. It checks the messages shown, the
 * spawned villager's state, and what is kept in TradeStorage, VillagerDataStorage and the
 * villagers export file. Villagers spawn at 0 / 64 / 0, which the find, lookatme and list tests
 * depend on. The last test builds harnesses with permission levels 2 and 3 to show where the
 * command becomes available.
 */
package eu.zalsara.villagertradings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zalsara.villagertradings.api.trade.TradeStorage;
import eu.zalsara.villagertradings.commands.VillagerDataStorage;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.Test;

class VillagerCommandTest {
    private final ModHarness harness = new ModHarness();

    @Test
    void spawnCreatesATrackedSilentVillagerWithItsRecipeAndExportsIt() throws Exception {
        // Spawn takes a name, the item sold, and one or more requirements written as id:count.
        harness.command("/villager spawn Bob minecraft:diamond minecraft:emerald:3 minecraft:wheat:2");

        assertEquals(List.of("Custom Villager mit Rezept gespawnt."), harness.messages());
        Villager bob = harness.villager("Bob");
        // A spawned villager is silent and persistent, and its first offer costs the count of the
        // first requirement.
        assertTrue(bob.isSilent() && bob.isPersistenceRequired());
        assertEquals(3, bob.getOffers().getFirst().baseCostA().count());
        // The stored recipe keeps both inputs, in the order given.
        assertEquals("[3 minecraft:emerald, 2 minecraft:wheat]",
                TradeStorage.get(harness.server.overworld()).get(bob.getUUID()).orElseThrow().inputs().toString());
        assertEquals("Bob", VillagerDataStorage.get(harness.server.overworld()).find(bob.getUUID()).orElseThrow().name());
        // Spawning writes the villager into the export file straight away.
        assertTrue(harness.config("villager_tradings-villagers.json").contains("\"name\": \"Bob\""));
    }

    @Test
    void spawnRejectsBadNamesAndRequirements() {
        harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:1");
        // Each input is paired by position with the message at the same index below, so both lists
        // must keep their order, and each input yields exactly one message. Bob already exists, so
        // the lower-case bob is refused as a duplicate. 65 is refused as an invalid count, while 0
        // gets its own message; minecraft:air is refused like an unknown item. The last input has
        // an unknown sold item, which gets an English message.
        List<String> inputs = List.of("\" \" minecraft:diamond minecraft:emerald:1", "bob minecraft:diamond minecraft:emerald:1",
                "Cleo minecraft:diamond emerald", "Cleo minecraft:diamond minecraft:emerald:x",
                "Cleo minecraft:diamond minecraft:emerald:0", "Cleo minecraft:diamond minecraft:emerald:65",
                "Cleo minecraft:diamond minecraft:nope:1",
                "Cleo minecraft:diamond Minecraft:Bad#:1", "Cleo minecraft:diamond minecraft:air:1",
                "Cleo minecraft:nope minecraft:emerald:1");
        for (String input : inputs) {
            harness.command("/villager spawn " + input);
        }
        assertEquals(List.of("Bitte einen Namen fuer den Villager angeben.",
                "Ein Villager mit diesem Namen existiert bereits.",
                "Ungueltiges Required Item 'emerald'. Erwartetes Format: <namespace:item>:<anzahl>.",
                "Ungueltige Anzahl fuer 'minecraft:emerald:x'.",
                "Anzahl muss groesser als 0 sein fuer 'minecraft:emerald:0'.",
                "Ungueltige Anzahl fuer 'minecraft:emerald:65'.",
                "Item nicht gefunden: minecraft:nope",
                "Ungueltige Item-ID: Minecraft:Bad#",
                "Item nicht gefunden: minecraft:air",
                "Unknown item 'minecraft:nope'"), harness.messages());
        // None of the inputs named Cleo produced a villager.
        assertNull(harness.villager("Cleo"));
    }

    @Test
    void deleteRemovesTheVillagerItsRecipeAndItsExportEntry() throws Exception {
        // Quotes let the name contain a space.
        Villager anna = harness.spawn("\"Anna Maria\"", "minecraft:bread", "minecraft:wheat:3");

        // Delete matches the name ignoring case and surrounding spaces.
        harness.command("/villager delete anna maria ");

        assertEquals(List.of("Villager 'Anna Maria' wurde entfernt."), harness.messages());
        assertTrue(anna.isRemoved());
        // Deleting also drops the stored recipe and the export entry.
        assertTrue(TradeStorage.get(harness.server.overworld()).get(anna.getUUID()).isEmpty());
        assertFalse(harness.config("villager_tradings-villagers.json").contains("Anna Maria"));
        // A second delete of the same name finds nothing.
        harness.command("/villager delete Anna Maria");
        assertEquals(List.of("Villager nicht gefunden."), harness.messages());
    }

    @Test
    void findShowsTheCoordinatesWithATeleportSuggestion() {
        harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3");
        harness.harnessPlayerMovesTo(10.5, 64, -3.5);

        // The double space and the upper-case name still find Bob.
        harness.command("/villager find  BOB");

        Component message = harness.player.messages.getFirst().text();
        assertEquals("Villager 'Bob' befindet sich bei 0 / 64 / 0 (minecraft:overworld)", message.getString());
        // The teleport command is the click suggestion on the message's first sibling; it names
        // the player, not the villager.
        assertEquals("/execute in minecraft:overworld run tp Steve 0 64 0", message.getSiblings().getFirst().getStyle().getClickEvent().getValue());
    }

    @Test
    void lookAtMeTurnsOnceAndAutoKeepsTurningToTheNearestPlayer() {
        Villager bob = harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3");
        // With Bob at 0 in x and z, a player at x 5.5 gives a yaw of -90, and a player at z 5.5
        // gives a yaw of 0.
        harness.harnessPlayerMovesTo(5.5, 64, 0.5);

        harness.command("/villager lookatme Bob");
        assertEquals(-90.0F, bob.getYRot(), 0.01F);
        // auto keeps turning Bob on each server tick, as the move followed by a tick shows.
        harness.command("/villager lookatme Bob auto");
        harness.harnessPlayerMovesTo(0.5, 64, 5.5);
        harness.server.tick();
        assertEquals(0.0F, bob.getYRot(), 0.01F);
        // lookatme without auto, while auto is on, turns auto off and looks once more. After that,
        // moving to x -4.5 and ticking leaves the yaw at 0.
        harness.command("/villager lookatme Bob");
        assertEquals(List.of("Villager 'Bob' schaut dich jetzt an.",
                "Villager 'Bob' schaut immer den naechsten Spieler an.",
                "Villager 'Bob' schaut nicht mehr automatisch; schaut jetzt dich an."), harness.messages());
        harness.harnessPlayerMovesTo(-4.5, 64, 0.5);
        harness.server.tick();
        assertEquals(0.0F, bob.getYRot(), 0.01F);
    }

    @Test
    void listPagesSixVillagersAtATime() {
        // Seven villagers at six per page make two pages, so page 2 lists only V7.
        for (int i = 1; i <= 7; i++) {
            harness.spawn("V" + i, "minecraft:bread", "minecraft:wheat:1");
        }
        harness.command("/villager list 2");
        assertEquals(List.of("====== Trading Villager List ======", "V7 - 0 / 64 / 0 selling minecraft:bread",
                "====== << 2 / 2 >> ======"), harness.messages());
        harness.command("/villager list 3");
        // Page 0 is refused by the integer argument's minimum before the command runs, while page
        // 3 reaches the command and gets its own message.
        harness.command("/villager list 0");
        assertEquals(List.of("Seite 3 existiert nicht. Maximal: 2", "Integer must not be less than 1, found 0"),
                harness.messages());
    }

    @Test
    void settingsChangeOneVillagerOrTheDefaultForTheNextSpawn() throws Exception {
        Villager bob = harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3");
        // With a villager name last, a setting changes only that villager; freeze sets both noAi
        // and noGravity.
        harness.command("/villager settings freeze true Bob");
        harness.command("/villager settings sound false Bob");
        assertTrue(bob.isNoAi() && bob.isNoGravity());
        assertFalse(VillagerDataStorage.get(harness.server.overworld()).find(bob.getUUID()).orElseThrow().soundEnabled());

        // Without a name, the setting changes the default, which is written to the settings file.
        // Only villagers spawned afterwards get it, so Bob stays vulnerable.
        harness.command("/villager settings invulnerable true");
        assertEquals("Standard invulnerable auf true gesetzt.", harness.messages().getLast());
        assertTrue(harness.config("villager_tradings-settings.json").contains("\"defaultInvulnerable\": true"));
        assertTrue(harness.spawn("Cleo", "minecraft:bread", "minecraft:wheat:1").isInvulnerable());
        assertFalse(bob.isInvulnerable());
        // An unknown name is reported instead of the default being changed.
        harness.command("/villager settings freeze true Nobody");
        assertEquals(List.of("Villager nicht gefunden."), harness.messages());
    }

    @Test
    void tabCompletesVillagerNamesAndRequiredItems() {
        harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3");
        harness.spawn("Berta", "minecraft:diamond", "minecraft:emerald:3");
        var dispatcher = harness.server.getCommands().getDispatcher();
        var source = harness.player.createCommandSourceStack();

        // Names are suggested from the typed prefix regardless of case.
        assertEquals(List.of("Berta", "Bob"), dispatcher.getCompletions("villager find b", source));
        // For a partial requirement, the whole argument is suggested again, with the completed
        // item and a count of 1 appended.
        assertEquals(List.of("minecraft:emerald:3 minecraft:emerald:1"),
                dispatcher.getCompletions("villager spawn Bob minecraft:diamond minecraft:emerald:3 minecraft:e", source));
    }

    @Test
    void onlyPlayersAtLevelThreeMayUseTheCommand() {
        // At level 2 the command looks unknown and is not even completed.
        ModHarness member = new ModHarness(ModHarness.tempDir(), 2);
        member.command("/villager list");
        assertEquals(List.of("Unknown or incomplete command, see below for error"), member.messages());
        assertEquals(List.of(), member.server.getCommands().getDispatcher()
                .getCompletions("vill", member.player.createCommandSourceStack()));

        // The console source of that same server is refused too, and its error goes to the log
        // with a [Server] prefix.
        member.server.getCommands().performPrefixedCommand(member.server.createCommandSourceStack(), "/villager list");
        assertEquals(List.of("[Server] Unknown or incomplete command, see below for error"), member.log);

        ModHarness admin = new ModHarness(ModHarness.tempDir(), 3);
        admin.command("/villager list");
        // Level 3 passes the check, so the reply is not the unknown-command error.
        assertNotEquals(List.of("Unknown or incomplete command, see below for error"), admin.messages());
    }
}
