// Stand-in for NeoForge's ClientTickEvent: fired on the game bus once per client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Fired at the end of a client tick. */
    public static class Post extends ClientTickEvent {
    }
}
