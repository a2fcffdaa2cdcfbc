// Stand-in for Minecraft's ClientLevel: the client's view of a server level (entities and time read through).
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level server;

    /** Host: a client view of the given server level. */
    public ClientLevel(Level server) {
        super(server.dimension(), true, server.registryAccess());
        this.server = server;
    }

    @Override
    @Nullable
    public Entity getEntity(int id) {
        return server.getEntity(id);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }
}
