package eu.zalsara.alloutstats.neoforge.client;

import eu.zalsara.villagertradings.api.trade.TradeNetworking;

/**
 * Client-side bootstrap utilities for the NeoForge loader.
 */
public final class VillagerTradingsNeoForgeClient {
    private VillagerTradingsNeoForgeClient() {
    }

    /**
     * Performs client-side initialisation needed for the NeoForge loader.
     */
    public static void init() {
        // Registers the client receivers and the join handshake; calling it twice would register
        // the handlers twice.
        TradeNetworking.registerClient();
    }
}
