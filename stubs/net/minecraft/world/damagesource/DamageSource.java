// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource): a damage type id and its tags.
package net.minecraft.world.damagesource;

import java.util.Set;

public record DamageSource(String type, Set<String> tags) {
    public DamageSource(String type, String... tags) {
        this(type, Set.of(tags));
    }

    public boolean is(String tag) {
        return tags.contains(tag);
    }
}
