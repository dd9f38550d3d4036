/*
 * Registers the "/villager" command tree, which lets permitted players spawn named villagers with
 * a single custom trade, delete, locate and turn them, page through them, and change their flags
 * or the defaults for new ones. Each handler gets the calling player and looks the villager up by
 * name in VillagerDataStorage for the player's current level. It then resolves the stored
 * dimension and fetches the entity by UUID, loading its chunk if needed. Trade recipes sit in a
 * per-level TradeStorage keyed by villager UUID. Spawn and delete update both stores and then call
 * VillagerConfigExporter.exportAll, so the exported files follow each change.
 */
package eu.zalsara.villagertradings.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import eu.zalsara.villagertradings.api.trade.TradeRecipe;
import eu.zalsara.villagertradings.api.trade.TradeStorage;
import eu.zalsara.villagertradings.config.TranslationConfig;
import eu.zalsara.villagertradings.config.VillagerConfigExporter;
import eu.zalsara.villagertradings.config.VillagerSettingsConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public final class VillagerCommand {
    /**
     * Rows per page in the list subcommand; page n shows entries from index (n-1)*6 up to, but not
     * including, n*6.
     */
    private static final int LIST_PAGE_SIZE = 6;
    /**
     * Node passed to the reflective permission API check, used only when the vanilla level test
     * fails.
     */
    private static final String PERMISSION_NODE = "villager_tradings.command.villager";
    /**
     * Vanilla operator level that grants access directly; it is also passed to the permission API
     * check as its fallback level.
     */
    private static final int DEFAULT_PERMISSION_LEVEL = 3;

    /**
     * Picks which flag updateSetting changes; INVULNERABLE and FROZEN are applied to the entity,
     * while SOUND is kept as a per-villager flag in storage.
     */
    private enum Setting {
        INVULNERABLE,
        FROZEN,
        SOUND
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private VillagerCommand() {
    }

    /**
     * Requirement for the whole tree. Non-player sources such as the console or command blocks
     * always fail, so they never see the command. Players at level 3 pass at once, and all other
     * players fall through to the optional permission mod check.
     */
    private static boolean hasVillagerPermission(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer))
            return false;

        if (source.hasPermission(DEFAULT_PERMISSION_LEVEL))
            return true;

        return checkFabricPermissions(source);
    }

    /**
     * Looks up two permission API classes by name, so neither has to be present at runtime. The
     * first class whose static check(source, node, level) returns TRUE grants access. Any
     * exception, such as a missing class, a method with a different signature or a failed
     * invocation, is swallowed and the next class is tried. The method returns false when no class
     * grants access.
     */
    private static boolean checkFabricPermissions(CommandSourceStack source) {
        String[] possibleClasses = {
                "me.lucko.fabric.api.permissions.v0.Permissions",
                "net.fabricmc.fabric.api.permission.v1.Permissions"
        };

        for (String className : possibleClasses) {
            try {
                Class<?> permissionsClass = Class.forName(className);
                Method checkMethod = permissionsClass.getMethod("check",
                        CommandSourceStack.class, String.class, int.class);
                Object result = checkMethod.invoke(null, source,
                        PERMISSION_NODE, DEFAULT_PERMISSION_LEVEL);
                // Comparing against Boolean.TRUE treats a null or non-Boolean result as a denial
                // instead of failing on unboxing.
                if (Boolean.TRUE.equals(result)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Builds the tree. Every handler returns 1 on success and 0 after sending a failure message.
     * Under settings, the bool value can be followed by an optional villager name. Without the
     * name, the handler receives null, which updateSetting treats as a change to the default for
     * new villagers. Plain "list" means page 1, and the page argument's minimum of 1 makes the
     * parser reject zero or negative pages before listVillagers runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext registryAccess,
            Commands.CommandSelection selection) {
        // The name arguments under delete, find and settings are greedy, so they must stay the
        // last argument. Spawn's name and lookatme's villager are quoted-or-single-word strings,
        // so names containing spaces need quotes there and lookatme's "auto" literal can follow.
        dispatcher.register(Commands.literal("villager")
                .requires(VillagerCommand::hasVillagerPermission)
                .then(Commands.literal("spawn")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .then(Commands.argument("outcome_item", ItemArgument.item(registryAccess))
                                        .then(Commands.argument("required_items", StringArgumentType.greedyString())
                                                .suggests((ctx,
                                                        builder) -> SharedSuggestionProvider
                                                                .suggest(buildRequirementSuggestions(builder), builder))
                                                .executes(context -> spawnCustomVillager(
                                                        context,
                                                        StringArgumentType.getString(context, "name"),
                                                        ItemArgument.getItem(context, "outcome_item"),
                                                        StringArgumentType.getString(context,
                                                                "required_items")))))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .suggests(VillagerCommand::suggestVillagerNames)
                                .executes(context -> deleteVillager(
                                        context,
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("find")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .suggests(VillagerCommand::suggestVillagerNames)
                                .executes(context -> findVillager(
                                        context,
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("lookatme")
                        .then(RequiredArgumentBuilder
                                .<CommandSourceStack, String>argument("villager", StringArgumentType.string())
                                .suggests(VillagerCommand::suggestVillagerNames)
                                .executes(context -> lookAtMe(
                                        context,
                                        StringArgumentType.getString(context, "villager"),
                                        false))
                                .then(Commands.literal("auto")
                                        .executes(context -> lookAtMe(
                                                context,
                                                StringArgumentType.getString(context, "villager"),
                                                true)))))
                .then(Commands.literal("list")
                        .executes(context -> listVillagers(context, 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                .executes(context -> listVillagers(
                                        context,
                                        IntegerArgumentType.getInteger(context, "page")))))
                .then(Commands.literal("settings")
                        .then(Commands.literal("invulnerable")
                                .then(RequiredArgumentBuilder
                                        .<CommandSourceStack, Boolean>argument("value", BoolArgumentType.bool())
                                        .executes(context -> updateSetting(
                                                context,
                                                Setting.INVULNERABLE,
                                                BoolArgumentType.getBool(context, "value"),
                                                null))
                                        .then(Commands.argument("villager", StringArgumentType.greedyString())
                                                .suggests(VillagerCommand::suggestVillagerNames)
                                                .executes(context -> updateSetting(
                                                        context,
                                                        Setting.INVULNERABLE,
                                                        BoolArgumentType.getBool(context, "value"),
                                                        StringArgumentType
                                                                .getString(context, "villager"))))))
                        .then(Commands.literal("freeze")
                                .then(RequiredArgumentBuilder
                                        .<CommandSourceStack, Boolean>argument("value", BoolArgumentType.bool())
                                        .executes(context -> updateSetting(
                                                context,
                                                Setting.FROZEN,
                                                BoolArgumentType.getBool(context, "value"),
                                                null))
                                        .then(Commands.argument("villager", StringArgumentType.greedyString())
                                                .suggests(VillagerCommand::suggestVillagerNames)
                                                .executes(context -> updateSetting(
                                                        context,
                                                        Setting.FROZEN,
                                                        BoolArgumentType.getBool(context, "value"),
                                                        StringArgumentType
                                                                .getString(context, "villager"))))))
                        .then(Commands.literal("sound")
                                .then(RequiredArgumentBuilder
                                        .<CommandSourceStack, Boolean>argument("value", BoolArgumentType.bool())
                                        .executes(context -> updateSetting(
                                                context,
                                                Setting.SOUND,
                                                BoolArgumentType.getBool(context, "value"),
                                                null))
                                        .then(Commands.argument("villager", StringArgumentType.greedyString())
                                                .suggests(VillagerCommand::suggestVillagerNames)
                                                .executes(context -> updateSetting(
                                                        context,
                                                        Setting.SOUND,
                                                        BoolArgumentType.getBool(context, "value"),
                                                        StringArgumentType
                                                                .getString(context, "villager"))))))));
    }

    /**
     * Validates in order: name, name uniqueness, requirements, result item, entity creation. Each
     * failed check sends a translated failure and returns 0 before anything is created or stored,
     * so a rejected command leaves no partial villager or recipe behind.
     */
    private static int spawnCustomVillager(CommandContext<CommandSourceStack> context,
            String name,
            ItemInput resultInput,
            String rawRequirements) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // The requires check already limits the command to players, but this call still throws
        // CommandSyntaxException for any other source.
        ServerPlayer player = source.getPlayerOrException();

        // The name is trimmed, so "  Bob " is stored and shown as "Bob", and a name of only spaces
        // is rejected.
        String trimmedName = name.trim();
        if (trimmedName.isEmpty()) {
            source.sendFailure(TranslationConfig.component("villager.name_required"));
            return 0;
        }

        ServerLevel level = player.serverLevel();
        VillagerDataStorage villagerData = VillagerDataStorage.get(level);
        // Names must be unique because delete, find, lookatme and settings all pick a villager by
        // name alone.
        if (villagerData.findByName(trimmedName).isPresent()) {
            source.sendFailure(TranslationConfig.component("villager.name_exists"));
            return 0;
        }

        // A null list means parseRequirements has already reported the first bad token, so no
        // second message is sent here.
        List<ItemStack> costs = parseRequirements(rawRequirements, source);
        if (costs == null) {
            return 0;
        }
        if (costs.isEmpty()) {
            source.sendFailure(TranslationConfig.component("villager.requirements_missing"));
            return 0;
        }

        // Creates exactly one result item from the parsed item argument, including any components
        // given with it.
        ItemStack result = resultInput.createItemStack(1, false);
        if (result.isEmpty()) {
            source.sendFailure(TranslationConfig.component("villager.invalid_result"));
            return 0;
        }

        // create returns null when the entity cannot be constructed in this level.
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager == null) {
            source.sendFailure(TranslationConfig.component("villager.spawn_failed"));
            return 0;
        }

        // Profession NITWIT keeps vanilla job logic from replacing the custom offer list. The plains
        // type and level 1 make the look the same for every spawned villager.
        villager.setVillagerData(villager.getVillagerData()
                .setProfession(VillagerProfession.NITWIT)
                .setType(VillagerType.PLAINS)
                .setLevel(1));
        // Marks the villager as persistent so it is not despawned like an ordinary mob.
        villager.setPersistenceRequired();
        // Places the villager at the player's exact position and copies the player's yaw and
        // pitch.
        villager.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        villager.setCustomName(Component.literal(trimmedName));
        villager.setCustomNameVisible(true);
        // The spawn defaults come from the level's VillagerDataStorage, which updateSetting
        // changes when no villager name is given.
        villager.setInvulnerable(villagerData.defaultInvulnerable());
        // Frozen turns off AI and gravity together, so a frozen villager neither walks nor falls.
        villager.setNoAi(villagerData.defaultFrozen());
        villager.setNoGravity(villagerData.defaultFrozen());
        // Every spawned villager starts silent whatever the sound default is; updateSetting keeps
        // it silent too and records the sound choice in storage.
        villager.setSilent(true);

        // A merchant offer has only two input slots, so only the first two parsed costs become the
        // live trade. Example: "minecraft:emerald:5 minecraft:book:1 minecraft:paper:3" gives
        // emerald as primary and book as secondary, while paper appears only in the stored
        // TradeRecipe.
        MerchantOffers offers = new MerchantOffers();
        if (!costs.isEmpty()) {
            ItemCost primary = toCost(costs.getFirst());
            Optional<ItemCost> secondary = costs.size() > 1
                    ? Optional.of(toCost(costs.get(1)))
                    : Optional.empty();
            // The argument order is uses 0, max uses 9999, xp 0, price multiplier 0.0 and demand
            // 0. A zero multiplier keeps demand and reputation from changing the price, and the
            // result is copied so the offer does not share the stack with the recipe.
            offers.add(new MerchantOffer(primary, secondary, result.copy(),
                    0, 9999, 0, 0.0f, 0));
        }
        villager.setOffers(offers);

        // The recipe is keyed by the new entity's UUID in the spawning level's TradeStorage. It
        // keeps every parsed cost, in an unmodifiable list, together with its own copy of the
        // result.
        TradeStorage.get(level).put(villager.getUUID(), new TradeRecipe(List.copyOf(costs), result.copy()));
        level.addFreshEntity(villager);
        // Tracking happens after the entity is added to the level, so the record matches the live
        // villager and later name lookups find it.
        villagerData.track(villager);

        source.sendSuccess(() -> TranslationConfig.component("villager.spawn_success"), true);
        // Re-exports the config files after the new villager and its recipe are stored.
        VillagerConfigExporter.exportAll(player.server);
        return 1;
    }

    /**
     * Suggests "<item id>:1" for every registered item, keeping everything up to the last space as
     * a prefix, so only the token being typed is completed. Example: remaining
     * "minecraft:emerald:5 minecraft:bo" gives the prefix "minecraft:emerald:5 ", so one
     * suggestion is "minecraft:emerald:5 minecraft:book:1". SharedSuggestionProvider.suggest then
     * filters to the entries that match the typed text.
     */
    private static Iterable<String> buildRequirementSuggestions(SuggestionsBuilder builder) {
        String remaining = builder.getRemaining();
        int lastSpace = remaining.lastIndexOf(' ');
        String prefix = lastSpace >= 0 ? remaining.substring(0, lastSpace + 1) : "";
        return BuiltInRegistries.ITEM.keySet().stream()
                .map(id -> prefix + id.toString() + ":1")
                .toList();
    }

    /**
     * Parses whitespace-separated "id:count" tokens into item stacks, in order. It stops at the
     * first bad token, sends a failure naming it and returns null, so callers get either a
     * complete list or null. Non-blank input always has at least one token, so the returned list
     * is never empty.
     */
    private static List<ItemStack> parseRequirements(String raw, CommandSourceStack source) {
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            source.sendFailure(TranslationConfig.component("villager.requirements_missing"));
            return null;
        }

        String[] tokens = trimmed.split("\\s+");
        List<ItemStack> result = new ArrayList<>();

        for (String token : tokens) {
            int lastColon = token.lastIndexOf(':');
            // Splitting at the last colon keeps a namespaced id whole: "minecraft:emerald:5" gives
            // id "minecraft:emerald" and count "5". Tokens with no colon ("emerald"), a leading
            // colon (":5") or a trailing colon ("emerald:") are rejected as wrongly formatted.
            if (lastColon <= 0 || lastColon >= token.length() - 1) {
                source.sendFailure(TranslationConfig.component("villager.invalid_required_format", token));
                return null;
            }

            String idPart = token.substring(0, lastColon);
            String countPart = token.substring(lastColon + 1);

            // The id is lowercased, so "Minecraft:Emerald:2" is accepted. An id without a
            // namespace, as in "emerald:2", parses to the minecraft namespace.
            ResourceLocation id = ResourceLocation.tryParse(idPart.toLowerCase(Locale.ROOT));
            if (id == null) {
                source.sendFailure(TranslationConfig.component("villager.invalid_item_id", idPart));
                return null;
            }

            int count;
            try {
                // Rejects non-numeric counts such as "x" and counts beyond int range such as
                // "99999999999".
                count = Integer.parseInt(countPart);
            } catch (NumberFormatException exception) {
                source.sendFailure(TranslationConfig.component("villager.invalid_required_count", token));
                return null;
            }

            if (count <= 0) {
                source.sendFailure(TranslationConfig.component("villager.required_count_positive", token));
                return null;
            }

            // Unknown ids give an empty Optional. Air is refused as well, because an air stack is
            // empty and cannot serve as a trade cost.
            Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            if (item == null || item == Items.AIR) {
                source.sendFailure(TranslationConfig.component("villager.item_not_found", id));
                return null;
            }

            // The stack is built first so the item's own maximum stack size can be read. For
            // example, "minecraft:ender_pearl:20" fails because ender pearls stack to 16.
            ItemStack stack = new ItemStack(item, count);
            // A cost above one stack would not fit into a trade slot.
            if (count > stack.getMaxStackSize()) {
                source.sendFailure(TranslationConfig.component("villager.invalid_required_count", token));
                return null;
            }

            result.add(stack);
        }

        return result;
    }

    /**
     * Wraps a parsed stack as a trade cost with the stack's item and count. The empty component
     * predicate lets any item of that type match, whatever its components, and the stack itself is
     * passed as the cost's item stack.
     */
    private static ItemCost toCost(ItemStack stack) {
        return new ItemCost(stack.getItemHolder(), stack.getCount(), DataComponentPredicate.EMPTY, stack);
    }

    /**
     * Finds the villager by name in the player's level storage. It removes the trade recipe from
     * every level's TradeStorage, removes the first matching entity it can load in any level, and
     * then drops the tracking record. When no entity is found, only the data goes and the reply
     * uses "data_removed" instead of "removed".
     */
    private static int deleteVillager(CommandContext<CommandSourceStack> context, String villagerName)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        VillagerDataStorage storage = VillagerDataStorage.get(player.serverLevel());
        Optional<VillagerDataStorage.TrackedVillager> trackedOpt = storage.findByName(villagerName);
        if (trackedOpt.isEmpty()) {
            context.getSource().sendFailure(TranslationConfig.component("villager.not_found"));
            return 0;
        }

        VillagerDataStorage.TrackedVillager tracked = trackedOpt.get();

        boolean removedEntity = false;
        // The recipe removal runs in every level, but once the entity is gone the loop skips the
        // entity search. This avoids the chunk loads findVillager may trigger in the remaining
        // levels.
        for (ServerLevel level : player.server.getAllLevels()) {
            TradeStorage.get(level).remove(tracked.id());
            if (removedEntity) {
                continue;
            }
            Villager villager = findVillager(level, tracked);
            if (villager != null) {
                // Removes the entity from the level at once, with KILLED as the removal reason.
                villager.remove(Entity.RemovalReason.KILLED);
                removedEntity = true;
            }
        }
        // The tracking record is removed after the loop, even when no entity was found.
        storage.remove(tracked.id());

        if (removedEntity) {
            context.getSource().sendSuccess(() -> TranslationConfig.component("villager.removed", tracked.name()),
                    true);
        } else {
            context.getSource().sendSuccess(() -> TranslationConfig.component("villager.data_removed", tracked.name()),
                    true);
        }
        VillagerConfigExporter.exportAll(player.server);
        return 1;
    }

    /**
     * Reports where a named villager is. If the entity can be loaded in its stored dimension,
     * track refreshes the record first, so the shown coordinates are the current position rather
     * than the last stored one. Otherwise the stored position is shown.
     */
    private static int findVillager(CommandContext<CommandSourceStack> context, String villagerName)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        VillagerDataStorage storage = VillagerDataStorage.get(player.serverLevel());
        Optional<VillagerDataStorage.TrackedVillager> trackedOpt = storage.findByName(villagerName);
        if (trackedOpt.isEmpty()) {
            context.getSource().sendFailure(TranslationConfig.component("villager.not_found"));
            return 0;
        }

        VillagerDataStorage.TrackedVillager tracked = trackedOpt.get();
        VillagerDataStorage.TrackedVillager resolvedTracked = tracked;
        ServerLevel level = resolveLevel(player, tracked.dimension());
        if (level != null) {
            Villager villager = findVillager(level, tracked);
            if (villager != null) {
                // track returns the refreshed record, and that record is what the message uses.
                resolvedTracked = storage.track(villager);
            }
        }

        // The coordinates text is clickable and fills the chat box with a teleport command to that
        // block.
        Component coords = buildTeleportComponent(player, resolvedTracked);
        MutableComponent message = TranslationConfig.component("villager.location_prefix", resolvedTracked.name());
        message.append(coords);
        // false keeps the reply private to the caller; the mutating subcommands pass true so other
        // operators are notified.
        context.getSource().sendSuccess(() -> message, false);
        return 1;
    }

    /**
     * Turns the villager's eyes once toward the player's position and stores whether
     * look-at-nearest mode should be on for it. A plain call on a villager that was in auto mode
     * switches the mode off and reports it as "disabled". With auto it reports "enabled", and
     * otherwise "look_set". The villager must be loaded, so its dimension and chunk are resolved
     * first.
     */
    private static int lookAtMe(CommandContext<CommandSourceStack> context, String villagerName, boolean auto)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        VillagerDataStorage storage = VillagerDataStorage.get(player.serverLevel());
        Optional<VillagerDataStorage.TrackedVillager> trackedOpt = storage.findByName(villagerName);
        if (trackedOpt.isEmpty()) {
            context.getSource().sendFailure(TranslationConfig.component("villager.not_found"));
            return 0;
        }

        VillagerDataStorage.TrackedVillager tracked = trackedOpt.get();
        ServerLevel level = resolveLevel(player, tracked.dimension());
        if (level == null) {
            context.getSource().sendFailure(TranslationConfig.component("villager.dimension_not_loaded"));
            return 0;
        }

        Villager villager = findVillager(level, tracked);
        if (villager == null) {
            context.getSource().sendFailure(TranslationConfig.component("villager.not_loaded"));
            return 0;
        }

        // player.position() is the player's feet, so the villager's eye anchor is aimed at that
        // point.
        villager.lookAt(EntityAnchorArgument.Anchor.EYES, player.position());
        // The old flag is read before the update, because the message choice depends on whether
        // auto was on before this call.
        boolean previousAuto = tracked.lookAtNearest();
        // If storage returns no updated record, the old record is used so the name can still be
        // printed.
        VillagerDataStorage.TrackedVillager updated = storage.setLookAtNearest(tracked.id(), auto)
                .orElse(tracked);

        String key;
        if (auto) {
            key = "villager.look_auto_enabled";
        } else if (previousAuto) {
            key = "villager.look_auto_disabled";
        } else {
            key = "villager.look_set";
        }

        context.getSource().sendSuccess(() -> TranslationConfig.component(key, updated.name()), true);
        return 1;
    }

    /**
     * Lists tracked villagers one page at a time. Example: 13 villagers give ceil(13/6) = 3 pages,
     * page 3 covers indices 12 to 12, and asking for page 4 fails with the page count. An empty
     * storage always answers "none", whatever page was asked for.
     */
    private static int listVillagers(CommandContext<CommandSourceStack> context, int page)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        VillagerDataStorage storage = VillagerDataStorage.get(player.serverLevel());
        // The listing works on a copy, because the loop calls storage.track, which can change the
        // stored records while they are being read.
        List<VillagerDataStorage.TrackedVillager> villagers = new ArrayList<>(storage.list());

        if (villagers.isEmpty()) {
            context.getSource().sendSuccess(() -> TranslationConfig.component("villager.none"), false);
            return 1;
        }

        // Math.max keeps at least one page; empty lists have already returned above.
        int totalPages = Math.max(1, (int) Math.ceil(villagers.size() / (double) LIST_PAGE_SIZE));
        if (page > totalPages) {
            context.getSource().sendFailure(
                    TranslationConfig.component("villager.page_missing", page, totalPages));
            return 0;
        }
        int start = (page - 1) * LIST_PAGE_SIZE;
        int end = Math.min(start + LIST_PAGE_SIZE, villagers.size());

        context.getSource().sendSuccess(() -> TranslationConfig.component("villager.list_header"), false);
        for (int i = start; i < end; i++) {
            VillagerDataStorage.TrackedVillager tracked = villagers.get(i);
            VillagerDataStorage.TrackedVillager resolvedTracked = tracked;
            // Each row tries to load its villager so the position is current. This can load a
            // chunk for every villager on the page.
            ServerLevel level = resolveLevel(player, tracked.dimension());
            if (level != null) {
                Villager villager = findVillager(level, tracked);
                if (villager != null) {
                    resolvedTracked = storage.track(villager);
                }
            }
            // Lambdas need an effectively final variable, so the resolved record is copied here.
            VillagerDataStorage.TrackedVillager finalTracked = resolvedTracked;

            String coords = formatCoords(finalTracked);
            // The sold item is the id of the stored recipe's result, and the translated
            // unknown-item text is used when no level holds a recipe for this UUID.
            String selling = findRecipe(player, finalTracked)
                    .map(recipe -> BuiltInRegistries.ITEM.getKey(recipe.result().getItem()).toString())
                    .orElse(TranslationConfig.text("villager.unknown_item"));
            context.getSource().sendSuccess(
                    () -> TranslationConfig.component("villager.list_line",
                            finalTracked.name(), coords, selling),
                    false);
        }

        context.getSource().sendSuccess(() -> TranslationConfig.component("villager.list_footer", page, totalPages),
                false);
        return 1;
    }

    /**
     * With a null name, changes the default for newly spawned villagers in both the level storage
     * and VillagerSettingsConfig. With a name, applies the flag to that loaded villager and
     * refreshes its record. A name that matches no tracked villager, an unloaded dimension or an
     * entity that cannot be loaded ends with a failure message and no change.
     */
    private static int updateSetting(CommandContext<CommandSourceStack> context,
            Setting setting,
            boolean value,
            String villagerName) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        VillagerDataStorage storage = VillagerDataStorage.get(player.serverLevel());

        if (villagerName == null) {
            if (setting == Setting.INVULNERABLE) {
                storage.setDefaultInvulnerable(value);
                // updateDefaults takes all three defaults at once, so the two unchanged ones are
                // read back from the config and passed through as they are.
                VillagerSettingsConfig.updateDefaults(value,
                        VillagerSettingsConfig.defaultFrozen(),
                        VillagerSettingsConfig.defaultSound());
                context.getSource().sendSuccess(
                        () -> TranslationConfig.component("villager.default_invulnerable_set", value),
                        true);
            } else if (setting == Setting.FROZEN) {
                storage.setDefaultFrozen(value);
                VillagerSettingsConfig.updateDefaults(VillagerSettingsConfig.defaultInvulnerable(),
                        value,
                        VillagerSettingsConfig.defaultSound());
                context.getSource()
                        .sendSuccess(() -> TranslationConfig.component("villager.default_freeze_set", value), true);
            } else {
                storage.setDefaultSound(value);
                VillagerSettingsConfig.updateDefaults(VillagerSettingsConfig.defaultInvulnerable(),
                        VillagerSettingsConfig.defaultFrozen(),
                        value);
                context.getSource()
                        .sendSuccess(() -> TranslationConfig.component("villager.default_sound_set", value), true);
            }
            return 1;
        }

        Optional<VillagerDataStorage.TrackedVillager> trackedOpt = storage.findByName(villagerName);
        if (trackedOpt.isEmpty()) {
            context.getSource().sendFailure(TranslationConfig.component("villager.not_found"));
            return 0;
        }

        VillagerDataStorage.TrackedVillager tracked = trackedOpt.get();
        ServerLevel level = resolveLevel(player, tracked.dimension());
        if (level == null) {
            context.getSource().sendFailure(TranslationConfig.component("villager.dimension_not_loaded"));
            return 0;
        }

        Villager villager = findVillager(level, tracked);
        if (villager == null) {
            context.getSource().sendFailure(TranslationConfig.component("villager.not_loaded"));
            return 0;
        }

        // Invulnerability applies directly to the entity, and freezing switches AI and gravity
        // together, as at spawn.
        if (setting == Setting.INVULNERABLE) {
            villager.setInvulnerable(value);
        } else if (setting == Setting.FROZEN) {
            villager.setNoAi(value);
            villager.setNoGravity(value);
        } else {
            // Sound never unmutes the entity. The villager stays silent, and only the per-villager
            // sound flag in storage changes.
            villager.setSilent(true);
            storage.setSoundEnabled(tracked.id(), value);
        }
        // track saves the entity's current state, including its position, after the change.
        storage.track(villager);
        // The reply uses the name from the record found before the update.
        context.getSource().sendSuccess(() -> TranslationConfig.component("villager.updated", tracked.name()), true);
        return 1;
    }

    /**
     * Suggests the tracked names from the calling player's level storage. For any other source it
     * returns an empty suggestion list.
     */
    private static CompletableFuture<Suggestions> suggestVillagerNames(CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        Entity entity = context.getSource().getEntity();
        if (entity instanceof ServerPlayer player) {
            VillagerDataStorage storage = VillagerDataStorage.get(player.serverLevel());
            return SharedSuggestionProvider.suggest(storage.listNames(), builder);
        }
        return builder.buildFuture();
    }

    /**
     * Looks for the villager's recipe in its tracked dimension's TradeStorage first. If it is not
     * there, the method searches every loaded level, which includes the tracked one again, and
     * returns empty when no level has it.
     */
    private static Optional<TradeRecipe> findRecipe(ServerPlayer player, VillagerDataStorage.TrackedVillager tracked) {
        ServerLevel level = resolveLevel(player, tracked.dimension());
        if (level != null) {
            Optional<TradeRecipe> recipe = TradeStorage.get(level).get(tracked.id());
            if (recipe.isPresent()) {
                return recipe;
            }
        }
        for (ServerLevel other : player.server.getAllLevels()) {
            Optional<TradeRecipe> recipe = TradeStorage.get(other).get(tracked.id());
            if (recipe.isPresent()) {
                return recipe;
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the villager by UUID if it is already loaded. Otherwise it loads the chunk holding
     * the stored position and tries once more, returning null if the entity still cannot be found.
     */
    private static Villager findVillager(ServerLevel level, VillagerDataStorage.TrackedVillager tracked) {
        Villager villager = getVillager(level, tracked.id());
        if (villager != null) {
            return villager;
        }

        BlockPos pos = BlockPos.containing(tracked.x(), tracked.y(), tracked.z());
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding toward
        // negative infinity: x = -17 gives chunk -2, x = 31 gives chunk 1.
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return getVillager(level, tracked.id());
    }

    /**
     * A UUID that belongs to some entity other than a villager gives null, the same as an unknown
     * UUID.
     */
    private static Villager getVillager(ServerLevel level, UUID id) {
        Entity entity = level.getEntity(id);
        return entity instanceof Villager villager ? villager : null;
    }

    /**
     * Returns null when the server has no level for the stored dimension key, which callers report
     * as "dimension_not_loaded".
     */
    private static ServerLevel resolveLevel(ServerPlayer player, ResourceKey<Level> key) {
        return player.server.getLevel(key);
    }

    /**
     * Builds the "x / y / z (dimension)" text. Clicking it puts a teleport command into the chat
     * box without running it, and hovering shows a translated hint. Example: a villager at (10.7,
     * 64.0, -3.2) in minecraft:overworld shows "10 / 64 / -4 (minecraft:overworld)" and fills
     * "/execute in minecraft:overworld run tp <player> 10 64 -4".
     */
    private static Component buildTeleportComponent(ServerPlayer player, VillagerDataStorage.TrackedVillager tracked) {
        BlockPos pos = BlockPos.containing(tracked.x(), tracked.y(), tracked.z());
        // The player name is not quoted, and the target is the block position rounded down, not
        // the exact stored coordinates, in the tracked dimension.
        String command = "/execute in " + tracked.dimension().location() + " run tp " + player.getName().getString() + " " +
                pos.getX() + " " + pos.getY() + " " + pos.getZ();

        MutableComponent coords = Component
                .literal(pos.getX() + " / " + pos.getY() + " / " + pos.getZ());
        Component dimension = Component.literal(" (" + tracked.dimension().location() + ")");
        coords.append(dimension);

        Style style = Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                .withHoverEvent(
                        new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                TranslationConfig.component("villager.teleport_hover")));

        // The style replaces any style on the coordinates text, and the appended dimension part is
        // styled with it.
        return coords.setStyle(style);
    }

    /**
     * Floors each stored coordinate to a block position, so the list shows the same numbers as the
     * find output, e.g. -3.2 shows as -4.
     */
    private static String formatCoords(VillagerDataStorage.TrackedVillager tracked) {
        BlockPos pos = BlockPos.containing(tracked.x(), tracked.y(), tracked.z());
        return pos.getX() + " / " + pos.getY() + " / " + pos.getZ();
    }
}
