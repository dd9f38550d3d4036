// Stand-in for Minecraft's DamageTypeTags (net.minecraft.tags); a tag is named by its id here.
package net.minecraft.tags;

public final class DamageTypeTags {
    public static final String BYPASSES_INVULNERABILITY = "minecraft:bypasses_invulnerability";

    private DamageTypeTags() {
    }
}
