// Stand-in for Architectury's ClientPlayerEvent (dev.architectury.event.events.client).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.world.entity.player.Player;

/**
 * Has no respawn event, unlike Architectury's.
 */
public interface ClientPlayerEvent {
    Event<ClientPlayerState> CLIENT_PLAYER_JOIN = new Event<>(ClientPlayerState.class);
    Event<ClientPlayerState> CLIENT_PLAYER_QUIT = new Event<>(ClientPlayerState.class);

    interface ClientPlayerState {
        void playerState(Player player);
    }
}
