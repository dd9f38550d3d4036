// Stand-in for Minecraft's VillagerType (net.minecraft.world.entity.npc).
package net.minecraft.world.entity.npc;

public record VillagerType(String name) {
    public static final VillagerType PLAINS = new VillagerType("plains");
}
