// Stand-in for Minecraft's ServerPlayer: a connection-less player recording what it is shown, with op level, game mode and advancements.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    /** Host: every message shown to this player, in order (system/chat lines and action-bar text). */
    public final List<ReceivedMessage> messages = new ArrayList<>();

    public record ReceivedMessage(Component text, boolean actionBar) {}

    /** Host: a logged-in player in the given level (the caller adds it to the level and player list). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(new ReceivedMessage(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Host: the op level (0-4). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities abilities = getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.flying = mode == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        return true;
    }

    /** Host: the current game mode. */
    public GameType getGameMode() {
        return gameMode;
    }

    /** Dies as a living entity does, then drops the whole inventory. */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        // Drops the inventory every time, ignoring the keepInventory game rule that the game
        // checks.
        if (!wasDead && dead) getInventory().dropAll();
    }

    /**
     * Moves the player; into another level it leaves the old one, joins the new one and posts
     * PlayerChangedDimensionEvent.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yRot, xRot);
        if (level == from) return;
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        setLevel(level);
        level.addDuringTeleport(this);
        ResourceKey<Level> fromKey = from.dimension();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.dimension()));
    }

    /**
     * Takes over what the previous player object keeps: after death the copyOnDeath attachments (and
     * everything when keepEverything, as on returning from the End).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        copyAttachmentsFrom(that, keepEverything);
        // After a plain death no inventory or experience carries over, even under keepInventory,
        // unlike the game.
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        permissionLevel = that.permissionLevel;
        setGameMode(that.gameMode);
        advancements.getProgress().putAll(that.advancements.getProgress());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game stores the mode as its numeric id and keeps advancements in their own file, so
        // these tags differ from its saves.
        tag.putString("playerGameType", gameMode.name());
        tag.put("advancements", advancements.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) setGameMode(GameType.valueOf(tag.getString("playerGameType")));
        advancements.load(tag.getCompound("advancements"));
    }
}
