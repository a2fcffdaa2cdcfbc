// Stand-in for NeoForge's OnDatapackSyncEvent: one player joined, or all players after a reload.
package net.neoforged.neoforge.event;

import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    @Nullable
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return player != null ? Stream.of(player) : playerList.getPlayers().stream();
    }
}
