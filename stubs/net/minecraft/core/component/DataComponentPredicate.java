// Stand-in for Minecraft's DataComponentPredicate (net.minecraft.core.component); stacks here carry no components.
package net.minecraft.core.component;

public final class DataComponentPredicate {
    public static final DataComponentPredicate EMPTY = new DataComponentPredicate();

    private DataComponentPredicate() {
    }
}
