// Stand-in for Minecraft's EntityType (net.minecraft.world.entity).
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Villager> VILLAGER = new EntityType<>("Villager", Villager::new);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("Item", ItemEntity::new);

    private final String description;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String description, BiFunction<EntityType<T>, Level, T> factory) {
        this.description = description;
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    /**
     * This stub gives a plain string, unlike Minecraft, where the description is a Component.
     */
    public String getDescription() {
        return description;
    }
}
