// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's logout, on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's LoggingOut, this LoggingOut carries no player or connection.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Fired when the client leaves a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
