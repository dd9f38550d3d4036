// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): hurt fires LIVING_HURT, then damage, then LIVING_DEATH on death.
package net.minecraft.world.entity;

import dev.architectury.event.events.common.EntityEvent;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public boolean hurt(DamageSource source, float amount) {
        // Invulnerable entities still take damage in this stub, whereas Minecraft refuses damage
        // unless the source bypasses invulnerability.
        if (isRemoved() || EntityEvent.LIVING_HURT.invoker().hurt(this, source, amount).isFalse()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) {
            EntityEvent.LIVING_DEATH.invoker().die(this, source);
            remove(RemovalReason.KILLED);
        }
        return true;
    }

    public void kill() {
        hurt(new DamageSource("genericKill", DamageTypeTags.BYPASSES_INVULNERABILITY), Float.MAX_VALUE);
    }
}
