package com.norrovio.questborne.capability;

import com.norrovio.questborne.Questborne;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Server-side record of which follower types need their hire locks released
 * on next login. schedulePendingRelease records; processLogin applies and clears.
 */
public class HireLockReleaseData extends SavedData {

    /**
     * This is the key in the overworld's data storage. Changing it orphans any records already
     * saved.
     */
    private static final String DATA_NAME = "questborne_hire_releases";
    private final Map<UUID, Set<String>> pending = new HashMap<>();

    /**
     * Always resolves through the overworld, so every dimension shares one instance per server.
     */
    public static HireLockReleaseData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        DimensionDataStorage storage = overworld.getDataStorage();
        return storage.computeIfAbsent(
                new SavedData.Factory<>(HireLockReleaseData::new, HireLockReleaseData::load),
                DATA_NAME);
    }

    /** Mark a follower type for hire-lock release on next login. */
    public void schedulePendingRelease(UUID playerUUID, String npcTypeId) {
        // The set ignores duplicates, so scheduling the same type twice releases it once.
        pending.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(npcTypeId);
        setDirty();
    }

    /**
     * Process login: release all pending hire locks for the player and clear their entry.
     * Idempotent — no-op if nothing is pending.
     */
    public void processLogin(ServerPlayer player) {
        // The entry is removed before player data is looked up. If the player has no quest data,
        // the scheduled releases are still dropped and not retried.
        Set<String> types = pending.remove(player.getUUID());
        if (types == null || types.isEmpty()) return;

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            for (String typeId : types) {
                data.removeHiredType(typeId);
            }
        });
        // Marks the data dirty so the removal is persisted even when the player data was absent.
        setDirty();
        Questborne.LOGGER.info("Released {} pending hire locks for {}", types.size(), player.getName().getString());
    }

    // ---- NBT persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Saved flat, one compound per player and type pair. Players with an empty set write
        // nothing.
        ListTag list = new ListTag();
        for (var entry : pending.entrySet()) {
            for (String typeId : entry.getValue()) {
                CompoundTag e = new CompoundTag();
                e.putUUID("Player", entry.getKey());
                e.putString("Type", typeId);
                list.add(e);
            }
        }
        tag.put("Pending", list);
        return tag;
    }

    public static HireLockReleaseData load(CompoundTag tag, HolderLookup.Provider registries) {
        HireLockReleaseData data = new HireLockReleaseData();
        // Entries of any other type are not read.
        ListTag list = tag.getList("Pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            UUID player = e.getUUID("Player");
            String type = e.getString("Type");
            // Pairs that share a player UUID are regrouped into one set, which reverses the flat
            // layout used by save.
            data.pending.computeIfAbsent(player, k -> new HashSet<>()).add(type);
        }
        return data;
    }
}
