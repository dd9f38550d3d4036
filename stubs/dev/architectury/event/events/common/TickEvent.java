// Stand-in for Architectury's TickEvent (dev.architectury.event.events.common).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.level.ServerLevel;

public interface TickEvent {
    Event<ServerLevelTick> SERVER_LEVEL_POST = new Event<>(ServerLevelTick.class);

    interface ServerLevelTick {
        void tick(ServerLevel level);
    }
}
