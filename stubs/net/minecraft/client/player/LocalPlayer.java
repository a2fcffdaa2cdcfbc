// Stand-in for Minecraft's LocalPlayer: the client's own player, sharing the server player's name and UUID.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }
}
