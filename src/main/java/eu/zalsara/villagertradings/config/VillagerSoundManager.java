/*
 * Plays configured custom sounds at tracked villagers on a per-villager timer. Each tick call
 * walks the entries in VillagerDataStorage for the given level and skips those in another
 * dimension or whose entity is not a loaded Villager. It mutes the vanilla sounds of every
 * villager it finds. Where sound is enabled and the cooldown has run out, it plays a random sound
 * from VillagerSoundsConfig and stores the next allowed game tick.
 */
package eu.zalsara.villagertradings.config;

import eu.zalsara.villagertradings.commands.VillagerDataStorage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerSoundManager {

    /**
     * Next allowed play time per villager UUID, in level game ticks. It is shared across all
     * levels passed to tick.
     */
    private static final Map<UUID, Long> nextPlayTick = new ConcurrentHashMap<>();

    private VillagerSoundManager() {
    }

    public static void tick(ServerLevel level) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        VillagerDataStorage storage = VillagerDataStorage.get(level);
        storage.list().forEach(tracked -> {
            if (!tracked.dimension().equals(level.dimension())) {
                return;
            }
            Entity entity = level.getEntity(tracked.id());
            // getEntity yields null for an unloaded villager, which fails this check and is
            // skipped.
            if (!(entity instanceof Villager villager)) {
                return;
            }
            // Vanilla villager sounds are muted; custom sounds are played instead
            if (!villager.isSilent()) {
                villager.setSilent(true);
            }
            // Muting happens before this check, so villagers with sound disabled stay silent too.
            if (!tracked.soundEnabled()) {
                return;
            }
            long gameTime = level.getGameTime();
            // A villager with no entry gets 0, so it plays on its first eligible tick.
            long next = nextPlayTick.getOrDefault(villager.getUUID(), 0L);
            if (gameTime < next) {
                return;
            }
            ResourceLocation soundId = VillagerSoundsConfig.pickRandomSound();
            if (soundId == null) {
                return;
            }
            SoundEvent event = SoundEvent.createVariableRangeEvent(soundId);
            float volume = VillagerSoundsConfig.volume();
            float pitch = VillagerSoundsConfig.randomPitch(random);
            // A null player means the sound goes to every nearby player.
            level.playSound(null, villager.blockPosition(), event, SoundSource.NEUTRAL, volume, pitch);
            long delay = VillagerSoundsConfig.nextInterval(random);
            // Example: a play at game time 1000 with the default 200 to 600 interval schedules the
            // next play between 1200 and 1600.
            nextPlayTick.put(villager.getUUID(), gameTime + delay);
        });
    }
}
