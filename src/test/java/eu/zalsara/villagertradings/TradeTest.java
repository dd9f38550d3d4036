/*
 * Drives trades between Steve and a villager named Bob, who is created fresh for each test by the
 * field initialisers and sells a diamond for 3 emeralds and 2 wheat. Requests go through
 * TradeNetworking.requestTrade with Bob's UUID, and the server's answer is read from the player's
 * messages. Screen tests open the trade screen through interactOn and act on the current Minecraft
 * screen.
 */
package eu.zalsara.villagertradings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zalsara.villagertradings.api.trade.TradeNetworking;
import eu.zalsara.villagertradings.api.trade.TradeStorage;

import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TradeTest {
    /**
     * Field initialisers run in order, so the harness and its player exist before Bob is spawned.
     */
    private final ModHarness harness = new ModHarness();
    private final ServerPlayer player = harness.player;
    private final Villager bob = harness.spawn("Bob", "minecraft:diamond", "minecraft:emerald:3 minecraft:wheat:2");

    private Button button(String label) {
        return Minecraft.getInstance().screen.children().stream()
                .filter(button -> button.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    private void give(int emeralds, int wheat) {
        player.addItem(new ItemStack(Items.EMERALD, emeralds));
        player.addItem(new ItemStack(Items.WHEAT, wheat));
    }

    /**
     * Requests Bob's trade and returns the texts it produced, draining them.
     */
    private List<String> tradeAndMessages() {
        TradeNetworking.requestTrade(bob.getUUID());
        return harness.messages();
    }

    @Test
    void theJoinHelloMarksTheClientAndQuitForgetsIt() {
        assertTrue(TradeNetworking.hasClientSupport(player));
        harness.server.quit(player);
        assertFalse(TradeNetworking.hasClientSupport(player));
    }

    @Test
    void rightClickOpensTheTradeScreenOnAModdedClient() throws Exception {
        assertTrue(player.interactOn(bob, InteractionHand.MAIN_HAND));

        Screen screen = Minecraft.getInstance().screen;
        assertEquals("Custom Trade", screen.getTitle().getString());
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, 0, 0, 0);
        Path png = harness.gameDir.resolve("screen.png");
        graphics.writePng(png);
        // Checks one pixel of the written PNG, at a fixed offset from the bottom-right corner,
        // against a fixed ARGB value.
        assertEquals(0xFFE0E0E0, ImageIO.read(png.toFile()).getRGB(screen.width - 244, screen.height - 176));
        assertFalse(button("Handeln").active);
        give(3, 2);
        // The button turns active only after the screen ticks with the items in the inventory.
        screen.tick();
        assertTrue(button("Handeln").active);
    }

    @Test
    void aClientWithoutTheModGetsTheHintAndOtherEntitiesPassToVanilla() {
        // The guest is added straight to the overworld instead of joining through the server, so
        // unlike Steve it is not marked as having the client part.
        ServerPlayer guest = new ServerPlayer(harness.server, harness.server.overworld(), "Guest", 0);
        harness.server.overworld().addFreshEntity(guest);

        assertTrue(guest.interactOn(bob, InteractionHand.MAIN_HAND));
        assertTrue(guest.messages.getFirst().text().getString().startsWith("Hinweis: Handels-Villager erfordern"));
        assertNull(Minecraft.getInstance().screen);

        Villager plain = harness.spawn("Plain", "minecraft:bread", "minecraft:wheat:1");
        // With its trade record removed, Plain is handled like any other villager, and interactOn
        // leaves it to vanilla.
        TradeStorage.get(harness.server.overworld()).remove(plain.getUUID());
        assertFalse(player.interactOn(plain, InteractionHand.MAIN_HAND));
        // A player is not a trade villager, so interacting with the guest also passes on.
        assertFalse(player.interactOn(guest, InteractionHand.MAIN_HAND));
    }

    @Test
    void theTradeButtonTradesThroughTheServer() {
        give(5, 2);
        player.interactOn(bob, InteractionHand.MAIN_HAND);

        button("Handeln").onPress();

        // 5 - 3 leaves 2 emeralds and 2 - 2 leaves no wheat, so the button goes inactive again.
        assertEquals(List.of("Trade abgeschlossen."), harness.messages());
        assertEquals(2, ModHarness.count(player, "emerald"));
        assertEquals(0, ModHarness.count(player, "wheat"));
        assertEquals(1, ModHarness.count(player, "diamond"));
        assertFalse(button("Handeln").active);
    }

    @Test
    void cancelTheInventoryKeyAndEscapeCloseTheScreen() {
        // Each way of closing starts from a freshly opened screen.
        for (Runnable close : List.<Runnable>of(() -> button("Cancel").onPress(),
                () -> Minecraft.getInstance().screen.keyPressed(69, 0, 0),
                () -> Minecraft.getInstance().screen.keyPressed(256, 0, 0))) {
            player.interactOn(bob, InteractionHand.MAIN_HAND);
            close.run();
            assertNull(Minecraft.getInstance().screen);
        }
    }

    @Test
    void theServerRefusesEachInvalidRequest() {
        // Steve's own UUID has no trade, which is reported as no trade present.
        TradeNetworking.requestTrade(player.getUUID());
        assertEquals(List.of("Kein Trade vorhanden."), harness.messages());
        assertEquals(List.of("Nicht genug Items fuer den Trade."), tradeAndMessages());
        give(3, 2);
        // Bob stands at 0 / 64 / 0, so x 9.0 is too far even with enough items.
        harness.harnessPlayerMovesTo(9.0, 64, 0.5);
        assertEquals(List.of("Du bist zu weit entfernt."), tradeAndMessages());
        harness.harnessPlayerMovesTo(0.5, 64, 0.5);
        harness.server.overworld().removeEntity(bob);
        assertEquals(List.of("Villager nicht gefunden."), tradeAndMessages());
        // None of the refused requests took items; all 3 emeralds are still there.
        assertEquals(3, ModHarness.count(player, "emerald"));
        harness.server.overworld().addFreshEntity(bob);
        assertEquals(List.of("Trade abgeschlossen."), tradeAndMessages());
    }

    @Test
    void itemsComeFromTheMainInventoryBeforeTheOffhand() {
        // 2 emeralds in the offhand and 2 in the main inventory. The 3 needed take both main ones
        // first and then 1 from the offhand, leaving 1 there.
        player.getInventory().offhand.set(0, new ItemStack(Items.EMERALD, 2));
        give(2, 2);
        tradeAndMessages();
        assertEquals(0, ModHarness.count(player, "emerald"));
        assertEquals(1, player.getInventory().offhand.getFirst().getCount());
    }

    @Test
    void theResultIsDroppedWhenTheInventoryIsFull() {
        give(3, 2);
        // Slots 2 to 35 are filled, and slots 0 and 1 are overwritten with 4 emeralds and 3 wheat.
        // After the trade both still hold one item, so the diamond finds no slot and is dropped as
        // an item entity.
        for (int i = 2; i < 36; i++) {
            player.getInventory().items.set(i, new ItemStack(Items.APPLE, 64));
        }
        player.getInventory().items.set(0, new ItemStack(Items.EMERALD, 4));
        player.getInventory().items.set(1, new ItemStack(Items.WHEAT, 3));

        assertEquals(List.of("Trade abgeschlossen."), tradeAndMessages());
        assertTrue(harness.server.overworld().getAllEntities().stream()
                .anyMatch(entity -> entity instanceof ItemEntity item && item.getItem().getItem() == Items.DIAMOND));
    }

    @Test
    void entriesOfOneItemCountTogether() {
        // Two entries of the same item add up: 3 + 3 needs 6 emeralds. With 5 the trade is refused
        // and all 5 are kept; with 6, all are taken.
        Villager twice = harness.spawn("Twice", "minecraft:diamond", "minecraft:emerald:3 minecraft:emerald:3");
        player.addItem(new ItemStack(Items.EMERALD, 5));

        TradeNetworking.requestTrade(twice.getUUID());
        assertEquals(List.of("Nicht genug Items fuer den Trade."), harness.messages());
        assertEquals(5, ModHarness.count(player, "emerald"));

        player.addItem(new ItemStack(Items.EMERALD, 1));
        TradeNetworking.requestTrade(twice.getUUID());
        assertEquals(List.of("Trade abgeschlossen."), harness.messages());
        assertEquals(0, ModHarness.count(player, "emerald"));
    }
}
