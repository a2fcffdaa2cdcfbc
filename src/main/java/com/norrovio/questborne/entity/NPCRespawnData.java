/*
 * Keeps a per-level list of NPCs waiting to reappear, each with its type, name, gender, skin
 * variant, home block and the game time at which it may spawn. Callers queue entries with
 * scheduleRespawn, and tick, run with the same level, spawns and removes each entry whose time has
 * come. The list is written into and read back from the level's saved data, so timers count
 * against absolute game time across restarts. Each change calls setDirty so the data gets saved.
 */
package com.norrovio.questborne.entity;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.registry.QBEntities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent world data storing pending NPC respawn timers.
 * Survives server restarts — respawn times are stored as game-time timestamps.
 * Supports any NPCType including addon-registered types.
 */
public class NPCRespawnData extends SavedData {

    private static final String DATA_NAME = "questborne_npc_respawns";

    private final List<PendingRespawn> pending = new ArrayList<>();

    /**
     * The first call for a level builds the instance, loading it from the stored tag if one exists
     * or creating it empty; later calls return that same instance.
     */
    public static NPCRespawnData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NPCRespawnData::new, NPCRespawnData::load),
                DATA_NAME);
    }

    public void scheduleRespawn(NPCType type, String name, String gender,
                                int skinVariant, BlockPos homePos, long respawnTime) {
        // No duplicate check is made, so scheduling the same NPC twice spawns it twice.
        pending.add(new PendingRespawn(type, name, gender, skinVariant, homePos, respawnTime));
        setDirty();
    }

    /**
     * Spawns every pending NPC whose respawn time has been reached.
     */
    public void tick(ServerLevel level) {
        if (pending.isEmpty()) return;

        long gameTime = level.getGameTime();
        // An explicit iterator lets due entries be removed mid-loop; removing from the list inside
        // a for-each would throw ConcurrentModificationException.
        Iterator<PendingRespawn> it = pending.iterator();

        while (it.hasNext()) {
            PendingRespawn respawn = it.next();
            // Uses >= so a time already passed still fires: respawnTime 24000 at gameTime 24000 or
            // 30000 spawns on this tick.
            if (gameTime >= respawn.respawnTime) {
                spawnNPC(level, respawn);
                it.remove();
                setDirty();
            }
        }
    }

    private void spawnNPC(ServerLevel level, PendingRespawn respawn) {
        QuestNPC npc = QBEntities.QUEST_NPC.get().create(level);
        if (npc == null) return;

        BlockPos pos = respawn.homePos;
        npc.setNPCType(respawn.type);
        npc.setHomePos(pos);
        npc.setGender(respawn.gender);
        npc.setSkinVariant(respawn.skinVariant);
        npc.setNPCName(respawn.name);
        // Centers the NPC on its home block: home (10, 64, -3) gives position (10.5, 64, -2.5).
        npc.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(npc);

        Questborne.LOGGER.info("Respawned {} NPC '{}' at {}",
                respawn.type.getDisplayName(), respawn.name, pos);
    }

    // --- NBT Persistence ---

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (PendingRespawn respawn : pending) {
            CompoundTag entry = new CompoundTag();
            // Only the type's id is stored, so load must find that id in the registry again.
            entry.putString("Type", respawn.type.getId());
            entry.putString("Name", respawn.name);
            entry.putString("Gender", respawn.gender);
            entry.putInt("SkinVariant", respawn.skinVariant);
            entry.putInt("X", respawn.homePos.getX());
            entry.putInt("Y", respawn.homePos.getY());
            entry.putInt("Z", respawn.homePos.getZ());
            entry.putLong("RespawnTime", respawn.respawnTime);
            list.add(entry);
        }
        tag.put("PendingRespawns", list);
        return tag;
    }

    public static NPCRespawnData load(CompoundTag tag, HolderLookup.Provider registries) {
        NPCRespawnData data = new NPCRespawnData();
        // Asking for compound entries gives an empty list when the key is absent, so a fresh tag
        // loads with nothing pending.
        ListTag list = tag.getList("PendingRespawns", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String typeId = entry.getString("Type");
            // If the addon that defined this NPC type is no longer loaded, drop the pending
            // respawn gracefully rather than silently morphing it into a Hunter.
            if (!NPCType.exists(typeId)) {
                Questborne.LOGGER.warn("Dropping pending NPC respawn of unknown type '{}'", typeId);
                continue;
            }
            // The exists check above means this lookup never reaches fromId's HUNTER fallback.
            NPCType type = NPCType.fromId(typeId);
            String name = entry.getString("Name");
            // Entries saved without Gender or SkinVariant load as "male" and variant 0.
            String gender = entry.contains("Gender") ? entry.getString("Gender") : "male";
            int skinVariant = entry.contains("SkinVariant") ? entry.getInt("SkinVariant") : 0;
            BlockPos pos = new BlockPos(
                    entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z"));
            long respawnTime = entry.getLong("RespawnTime");
            data.pending.add(new PendingRespawn(type, name, gender, skinVariant, pos, respawnTime));
        }
        return data;
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    private record PendingRespawn(NPCType type, String name, String gender,
                                  int skinVariant, BlockPos homePos, long respawnTime) {}
}
