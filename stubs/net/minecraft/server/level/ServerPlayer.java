// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level).
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * The permission level is fixed when the player is made, unlike Minecraft, which looks it up
     * from the operator list.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z) {
        level().removeEntity(this);
        moveTo(x, y, z, getYRot(), getXRot());
        level.addFreshEntity(this);
    }
}
