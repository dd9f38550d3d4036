// Stand-in for Minecraft's EntityAnchorArgument (net.minecraft.commands.arguments): the anchors only.
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    public enum Anchor {
        FEET,
        EYES
    }
}
