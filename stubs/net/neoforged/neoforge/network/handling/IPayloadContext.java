// Stand-in for NeoForge's IPayloadContext: the receiving side's player for a delivered payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /** The ServerPlayer that sent a server-bound payload, or the client's player for a client-bound one. */
    Player player();
}
