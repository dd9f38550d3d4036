// The example: does the host's part on the stand-in in stubs/ (constructs the mod as NeoForge would, starts a server,
// joins one player) and runs the lines read from standard input.
package eu.zalsara.villagertradings.example;

import dev.architectury.platform.Platform;

import eu.zalsara.alloutstats.neoforge.VillagerTradingsNeoForge;
import eu.zalsara.alloutstats.neoforge.client.VillagerTradingsNeoForgeClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class VillagerTradingsExample {
    private VillagerTradingsExample() {
    }

    /**
     * Needs the game directory as the first argument; later arguments are options, and any unknown
     * option is ignored because only contains checks are made.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("Usage: <game dir> [--no-client-mod] [--non-op]");
            System.exit(2);
        }
        Path gameDir = Path.of(args[0]);
        // Options are everything after the game directory. With one argument the sublist is empty,
        // so the client part of the mod is set up and Steve joins with level 4.
        List<String> options = List.of(args).subList(1, args.length);
        // The game folder is set before the mod is constructed, and the server below uses the same
        // directory.
        Platform.setGameFolder(gameDir);
        // The dist is DEDICATED_SERVER while the server-side entry is constructed. It is switched
        // to CLIENT only around the client init and then put back, so everything after runs as a
        // dedicated server.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new VillagerTradingsNeoForge();
        // With --no-client-mod the client init never runs, so only the server-side part of the mod
        // is set up.
        if (!options.contains("--no-client-mod")) {
            FMLEnvironment.dist = Dist.CLIENT;
            VillagerTradingsNeoForgeClient.init();
            FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        }
        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        // Permission level 0 with --non-op, otherwise 4. VillagerCommandTest shows that the
        // villager command needs at least 3.
        ServerPlayer player = server.join("Steve", options.contains("--non-op") ? 0 : 4);
        System.out.println("Server started in " + gameDir + "; Steve joined.");
        Minecraft minecraft = Minecraft.getInstance();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input or until a line that is quit after stripping; every line is
        // stripped before it is run.
        for (String line = input.readLine(); line != null && !line.strip().equals("quit"); line = input.readLine()) {
            // The screen before the line is kept so that a change of screen caused by the line can
            // be reported afterwards.
            Screen before = minecraft.screen;
            try {
                run(line.strip(), server, player, minecraft);
            } catch (RuntimeException | IOException exception) {
                System.out.println("Error: " + exception);
            }
            // Messages are printed even after an error, so texts a line produced before failing
            // still show.
            printMessages(player);
            // Screens are compared by identity. When one screen replaces another, both the close
            // and the open are printed, close first.
            if (minecraft.screen != before) {
                if (before != null) {
                    System.out.println("[Screen] closed: " + before.getTitle().getString());
                }
                if (minecraft.screen != null) {
                    System.out.println("[Screen] opened: " + minecraft.screen.getTitle().getString());
                }
            }
        }
        server.quit(player);
        server.stop();
        System.out.println("Steve left; the server saved and stopped.");
    }

    private static void run(String line, MinecraftServer server, ServerPlayer player, Minecraft minecraft)
            throws IOException {
        // Splits on single spaces, so repeated spaces give empty words. Cases that use the whole
        // rest are not affected, because rest is cut from the line itself: "use  Bob" gives the
        // words use, "" and Bob, and rest Bob.
        String[] words = line.split(" ");
        String rest = line.substring(words[0].length()).strip();
        Screen screen = minecraft.screen;
        switch (words[0]) {
            case "" -> {
            }
            // Runs rest with the server's own command source rather than Steve's.
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            // A leading slash is dropped before completing, so "tab /villager find b" completes
            // "villager find b" with Steve's source. Each suggestion is printed.
            case "tab" -> server.getCommands().getDispatcher()
                    .getCompletions(rest.startsWith("/") ? line.substring(line.indexOf('/') + 1) : rest,
                            player.createCommandSourceStack())
                    .forEach(text -> System.out.println("[Tab] " + text));
            case "give" -> {
                // Expects an item id and a count, as in "give minecraft:emerald 3". An unknown id
                // makes orElseThrow fail, and a missing or non-numeric count fails in parseInt.
                Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(words[1])).orElseThrow();
                ItemStack stack = new ItemStack(item, Integer.parseInt(words[2]));
                System.out.println("Given " + stack + (player.addItem(stack) ? "" : ", " + stack + " did not fit"));
            }
            case "inv" -> {
                // Only non-empty main slots are printed, with their index, while the offhand slot
                // is always printed.
                for (int i = 0; i < player.getInventory().items.size(); i++) {
                    if (!player.getInventory().items.get(i).isEmpty()) {
                        System.out.println("[Inventory] slot " + i + ": " + player.getInventory().items.get(i));
                    }
                }
                System.out.println("[Inventory] offhand: " + player.getInventory().offhand.get(0));
            }
            case "tp" -> {
                // An optional fifth word picks a dimension, as in "tp 0.5 64 0.5
                // minecraft:overworld". Without it, Steve stays in his current level.
                ServerLevel level = words.length > 4
                        ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse(words[4])))
                        : player.serverLevel();
                player.teleportTo(level, Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]));
                System.out.println("Teleported to " + describe(player));
            }
            case "use" -> {
                // Looks only in Steve's current level, matching the name while ignoring case. When
                // interactOn returns false, the line reports that the game handles the
                // interaction.
                Entity target = find(List.of(player.serverLevel()), rest);
                if (!player.interactOn(target, InteractionHand.MAIN_HAND)) {
                    System.out.println("[Vanilla] the game handles the interaction with " + rest);
                }
            }
            case "click" -> {
                // Presses the first child whose label equals rest exactly. With no open screen, or
                // with no such label, the line fails and the error is printed.
                Button button = screen.children().stream()
                        .filter(candidate -> candidate.getMessage().getString().equals(rest)).findFirst().orElseThrow();
                if (button.active) {
                    button.onPress();
                } else {
                    System.out.println("[Screen] button '" + rest + "' is inactive");
                }
            }
            // Passes the key code from the second word to the open screen, with zero scan code and
            // zero modifiers.
            case "key" -> screen.keyPressed(Integer.parseInt(words[1]), 0, 0);
            case "screen" -> {
                GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
                // Mouse coordinates are used only when both are given, as in "screen out.png 10
                // 20". With fewer words, -1, -1 is passed.
                screen.render(graphics, words.length > 3 ? Integer.parseInt(words[2]) : -1,
                        words.length > 3 ? Integer.parseInt(words[3]) : -1, 0.0F);
                graphics.writePng(Path.of(words[1]));
                System.out.println("[Screen] rendered to " + words[1]);
            }
            case "tick" -> {
                // Defaults to one tick; each round ticks the server and then the client.
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    server.tick();
                    minecraft.tick();
                }
            }
            case "hurt" -> {
                // A trailing " void" selects a source tagged to bypass invulnerability. Those five
                // characters are cut from rest, so "hurt Anna Maria void" hurts Anna Maria.
                boolean bypasses = line.endsWith(" void");
                String name = bypasses ? rest.substring(0, rest.length() - 5).strip() : rest;
                // Searches every level; an entity that is not living fails the cast, and the error
                // is printed.
                LivingEntity entity = (LivingEntity) find(server.getAllLevels(), name);
                DamageSource source = bypasses
                        ? new DamageSource("outOfWorld", DamageTypeTags.BYPASSES_INVULNERABILITY)
                        : new DamageSource("generic");
                // The amount is fixed at 5. When hurt returns false, "took no damage" is printed;
                // otherwise the remaining health is printed, along with whether the entity was
                // removed.
                boolean hurt = entity.hurt(source, 5.0F);
                System.out.println(hurt ? name + " took 5 damage, health " + entity.getHealth()
                        + (entity.isRemoved() ? " (dead)" : "") : name + " took no damage");
            }
            case "kill" -> {
                ((LivingEntity) find(server.getAllLevels(), rest)).kill();
                System.out.println("Killed " + rest);
            }
            // Prints every entity of every level, in the same form as tp.
            case "entities" -> server.getAllLevels().forEach(level -> level.getAllEntities()
                    .forEach(entity -> System.out.println("[Entity] " + describe(entity))));
            default -> {
                // Any other line must be a slash command. It runs as Steve, with the slash kept in
                // the line passed on.
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
        }
    }

    /**
     * Returns the first entity, in level order and then entity order, whose name matches while
     * ignoring case. It throws when none matches, so of two entities with the same name only the
     * first is ever reached.
     */
    private static Entity find(Iterable<ServerLevel> levels, String name) {
        for (ServerLevel level : levels) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.getName().getString().equalsIgnoreCase(name)) {
                    return entity;
                }
            }
        }
        throw new IllegalArgumentException("no entity named " + name);
    }

    private static String describe(Entity entity) {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
        String text = String.format(Locale.ROOT, "%s in %s at %.2f %.2f %.2f, rotation %.1f %.1f, invulnerable %s, noGravity %s, silent %s",
                entity.getName().getString(), entity.level().dimension().location(), entity.getX(), entity.getY(),
                entity.getZ(), entity.getYRot(), entity.getXRot(), entity.isInvulnerable(), entity.isNoGravity(),
                entity.isSilent());
        // Villagers also show their noAi flag.
        return entity instanceof Villager villager ? text + ", noAi " + villager.isNoAi() : text;
    }

    private static void printMessages(Player player) {
        // Each message is printed only once, because the list is cleared after the loop; the next
        // line therefore shows only new messages.
        for (Player.Message message : player.messages) {
            System.out.println((message.actionBar() ? "[Action bar] " : "[Chat] ") + message.text().getString());
            printClickSuggestions(message.text());
        }
        player.messages.clear();
    }

    /**
     * Walks the component and then its siblings depth first, printing the value of every click
     * event found on its own indented line.
     */
    private static void printClickSuggestions(Component component) {
        if (component.getStyle().getClickEvent() != null) {
            System.out.println("  [Click suggests] " + component.getStyle().getClickEvent().getValue());
        }
        component.getSiblings().forEach(VillagerTradingsExample::printClickSuggestions);
    }
}
