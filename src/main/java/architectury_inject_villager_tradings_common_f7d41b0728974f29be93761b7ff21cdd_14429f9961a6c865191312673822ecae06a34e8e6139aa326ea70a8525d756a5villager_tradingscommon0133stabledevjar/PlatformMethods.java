/*
 * Reports the build's target loader as the fixed string "neoforge" whenever it is asked.
 */
package architectury_inject_villager_tradings_common_f7d41b0728974f29be93761b7ff21cdd_14429f9961a6c865191312673822ecae06a34e8e6139aa326ea70a8525d756a5villager_tradingscommon0133stabledevjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "neoforge";
    }
}
