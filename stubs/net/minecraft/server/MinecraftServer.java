// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): the host that starts levels, joins players, ticks, saves and stops.
package net.minecraft.server;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    public Consumer<String> log = System.out::println;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private Commands commands;

    public MinecraftServer(Path gameDir) {
        Path world = gameDir.resolve("world");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, world, registryAccess));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, world.resolve("DIM-1"), registryAccess));
        levels.put(Level.END, new ServerLevel(this, Level.END, world.resolve("DIM1"), registryAccess));
    }

    public void start() {
        commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext() {
        });
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name, permissionLevel);
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        overworld().addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = player;
        minecraft.level = player.level();
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().playerState(player);
        return player;
    }

    public void quit(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().playerState(player);
        minecraft.player = null;
        minecraft.level = null;
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        player.level().removeEntity(player);
    }

    /**
     * A tick here only advances each level and fires the post-tick event, while Minecraft's server
     * tick also handles connections, players and autosaves.
     */
    public void tick() {
        for (ServerLevel level : levels.values()) {
            level.tick();
            TickEvent.SERVER_LEVEL_POST.invoker().tick(level);
        }
    }

    /**
     * Stopping here only saves each level's data storage; Minecraft's shutdown also saves chunks
     * and players and closes its levels.
     */
    public void stop() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
