/*
 * Loader entry class: when NeoForge constructs the mod, it runs the shared setup first and then
 * the client-only setup, but only on a physical client.
 */
package eu.zalsara.alloutstats.neoforge;

import eu.zalsara.alloutstats.neoforge.client.VillagerTradingsNeoForgeClient;
import eu.zalsara.villagertradings.VillagerTradings;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * NeoForge entry point for the Villager Tradings project.
 */
@Mod("villager_tradings")
public final class VillagerTradingsNeoForge {
    public VillagerTradingsNeoForge() {
        VillagerTradings.init();
        // Dedicated servers skip the client setup, since it reaches client-only classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            VillagerTradingsNeoForgeClient.init();
        }
    }
}
