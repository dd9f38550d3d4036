// Stand-in for Minecraft's Player (net.minecraft.world.entity.player).
package net.minecraft.world.entity.player;

import dev.architectury.event.events.common.InteractionEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final String name;
    public final List<Message> messages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(null, level);
        this.name = name;
    }

    public record Message(Component text, boolean actionBar) {
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /**
     * Empty stacks still spawn an item entity here, at the player's feet with no motion; Minecraft
     * returns null for them and throws items from just below eye height.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = EntityType.ITEM.create(level());
        entity.setItem(stack.copy());
        entity.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level().addFreshEntity(entity);
        return entity;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    public boolean interactOn(Entity entity, InteractionHand hand) {
        return InteractionEvent.INTERACT_ENTITY.invoker().interact(this, entity, hand).interruptsFurtherEvaluation();
    }
}
