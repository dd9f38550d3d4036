/*
 * Sets up the shared gameplay logic. init loads three configs, registers networking, and attaches
 * Architectury listeners for server start, level ticks, commands, villager damage, villager death,
 * entity clicks and player quits. The listeners share two per-level stores keyed by villager UUID:
 * TradeStorage holds a villager's trade recipe and VillagerDataStorage holds villager records. A
 * death clears both stores, while a click reads the recipe.
 */
package eu.zalsara.villagertradings;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import eu.zalsara.villagertradings.api.trade.TradeNetworking;
import eu.zalsara.villagertradings.api.trade.TradeStorage;
import eu.zalsara.villagertradings.api.trade.TradeUiHelper;
import eu.zalsara.villagertradings.commands.VillagerCommand;
import eu.zalsara.villagertradings.commands.VillagerDataStorage;
import eu.zalsara.villagertradings.config.TranslationConfig;
import eu.zalsara.villagertradings.config.VillagerConfigExporter;
import eu.zalsara.villagertradings.config.VillagerLookManager;
import eu.zalsara.villagertradings.config.VillagerSettingsConfig;
import eu.zalsara.villagertradings.config.VillagerSoundManager;
import eu.zalsara.villagertradings.config.VillagerSoundsConfig;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.npc.Villager;

/**
 * Entry point for the Villager Tradings experience.
 *
 * <p>The class exposes a single {@link #init()} method that can be invoked by any platform loader to
 * register gameplay event listeners shared across all supported loaders.</p>
 */
public final class VillagerTradings {
    public static final String MOD_ID = "villager_tradings";

    /**
     * Loads the mod configuration, registers shared event listeners, and prepares networking hooks.
     */
    public static void init() {
        // Configs load before any listener is registered, so handlers and translated messages see
        // the loaded values.
        TranslationConfig.load();
        VillagerSettingsConfig.load();
        VillagerSoundsConfig.load();
        // Server networking, config export and tick managers are wired on every side, since a
        // single-player client runs its own integrated server.
        TradeNetworking.registerServer();
        // The exporter is given the running server, so it can only run once the server has
        // started; villager deaths below run it again.
        LifecycleEvent.SERVER_STARTED.register(server -> VillagerConfigExporter.exportAll(server));
        TickEvent.SERVER_LEVEL_POST.register(VillagerSoundManager::tick);
        TickEvent.SERVER_LEVEL_POST.register(VillagerLookManager::tick);
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) ->
                VillagerCommand.register(dispatcher, registryAccess, selection));
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            // Only server-side villagers are handled here; client copies and other living entities
            // fall through with pass.
            if (entity instanceof Villager villager && villager.level() instanceof ServerLevel serverLevel) {
                // Villagers with no record in VillagerDataStorage keep normal damage handling.
                if (VillagerDataStorage.get(serverLevel).find(villager.getUUID()).isEmpty()) {
                    return EventResult.pass();
                }
                boolean bypassesInvulnerability = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
                // interruptFalse cancels the hit, so a recorded villager marked invulnerable
                // ignores ordinary damage. Damage tagged to bypass invulnerability, such as
                // falling out of the world, still lands.
                return villager.isInvulnerable() && !bypassesInvulnerability
                        ? EventResult.interruptFalse()
                        : EventResult.pass();
            }
            return EventResult.pass();
        });
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof Villager villager
                    && villager.level() instanceof ServerLevel serverLevel) {
                // Both stores are cleared for the dead villager so no recipe or record outlives
                // it, and the exporter then runs on the updated data.
                UUID villagerId = villager.getUUID();
                TradeStorage tradeStorage = TradeStorage.get(serverLevel);
                if (tradeStorage.get(villagerId).isPresent()) {
                    tradeStorage.remove(villagerId);
                }
                VillagerDataStorage villagerStorage = VillagerDataStorage.get(serverLevel);
                villagerStorage.remove(villagerId);
                VillagerConfigExporter.exportAll(serverLevel.getServer());
            }
            return EventResult.pass();
        });
        InteractionEvent.INTERACT_ENTITY.register((player, entity, hand) -> {
            // Only the server side decides; on the client the click passes through unchanged.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return EventResult.pass();
            }
            if (!(entity instanceof Villager villager)) {
                return EventResult.pass();
            }
            // A villager with a stored recipe opens the mod's trade UI instead, and interruptTrue
            // ends handling of the click so the default villager interaction does not run.
            // Villagers without a recipe pass through to normal trading.
            return TradeStorage.get(serverPlayer.serverLevel())
                    .get(villager.getUUID())
                    .map(recipe -> {
                        TradeUiHelper.openTrade(serverPlayer, entity, recipe);
                        return EventResult.interruptTrue();
                    })
                    .orElse(EventResult.pass());
        });
        // Both per-player trackers are cleared on disconnect, so a rejoining player must send the
        // hello again to be marked as supporting the trade menu.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            TradeNetworking.onPlayerQuit(player);
            TradeUiHelper.onPlayerQuit(player);
        });
    }
}
