// Stand-in for Minecraft's VillagerData (net.minecraft.world.entity.npc).
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerType getType, VillagerProfession getProfession, int getLevel) {
    public VillagerData setType(VillagerType type) {
        return new VillagerData(type, getProfession, getLevel);
    }

    public VillagerData setProfession(VillagerProfession profession) {
        return new VillagerData(getType, profession, getLevel);
    }

    public VillagerData setLevel(int level) {
        return new VillagerData(getType, getProfession, level);
    }
}
