/*
 * Each time it is called for a level, turns every villager flagged lookAtNearest in that level's
 * dimension toward the closest player. Records from other dimensions and villagers that are not
 * loaded are skipped.
 */
package eu.zalsara.villagertradings.config;

import eu.zalsara.villagertradings.commands.VillagerDataStorage;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class VillagerLookManager {

    /**
     * Search radius in blocks; with no player inside it, the villager keeps its current facing.
     */
    private static final double MAX_DISTANCE = 64.0;

    private VillagerLookManager() {
    }

    public static void tick(ServerLevel level) {
        VillagerDataStorage storage = VillagerDataStorage.get(level);
        storage.list().forEach(tracked -> {
            if (!tracked.lookAtNearest()) {
                return;
            }
            if (!tracked.dimension().equals(level.dimension())) {
                return;
            }
            Entity entity = level.getEntity(tracked.id());
            if (entity instanceof Villager villager) {
                Player nearest = level.getNearestPlayer(villager, MAX_DISTANCE);
                if (nearest != null) {
                    // Aims the villager's eyes at the player's position, which is at their feet
                    // rather than at eye height.
                    villager.lookAt(EntityAnchorArgument.Anchor.EYES, nearest.position());
                }
            }
        });
    }
}
