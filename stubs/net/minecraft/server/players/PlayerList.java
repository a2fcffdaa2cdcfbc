// Stand-in for Minecraft's PlayerList: the logged-in players, and their saved data in <world>/playerdata.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host: logs the player in: loads its saved data, lists it and adds it to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** Host: logs the player out: saves it, unlists it and takes it out of its level. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Makes the player object that comes back after death (or from the End): takes over what restoreFrom keeps. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything, Entity.RemovalReason reason) {
        // The new player stays in the old level, at the origin; the game picks a respawn point
        // instead.
        ServerLevel level = old.serverLevel();
        level.removePlayerImmediately(old, reason);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getName().getString(), old.getUUID());
        fresh.restoreFrom(old, keepEverything);
        int i = players.indexOf(old);
        if (i >= 0) players.set(i, fresh);
        else players.add(fresh);
        level.addFreshEntity(fresh);
        return fresh;
    }

    private Path file(ServerPlayer player) {
        return server.getServerDirectory().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    public void save(ServerPlayer player) {
        try {
            // Writes the file in place, without the temporary file and backup the game keeps.
            NbtIo.write(player.saveWithoutId(new CompoundTag()), file(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() { players.forEach(this::save); }

    public Optional<CompoundTag> load(ServerPlayer player) {
        try {
            CompoundTag tag = NbtIo.read(file(player));
            if (tag != null) player.load(tag);
            return Optional.ofNullable(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
