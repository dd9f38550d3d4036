// Stand-in for NeoForge's FMLEnvironment (net.neoforged.fml.loading); the host sets the dist.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Mutable with a server default here; NeoForge sets it once from the loader.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
