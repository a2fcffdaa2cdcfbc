/*
 * Keeps one shared PlayerQuestData on the client, loaded from server-sent tags and reset on logout
 * by loading it from an empty tag.
 */
package com.norrovio.questborne.client;

import com.norrovio.questborne.capability.PlayerQuestData;

import net.minecraft.nbt.CompoundTag;

/**
 * Client-side mirror of player quest data.
 */
public class ClientQuestData {

    private static final PlayerQuestData INSTANCE = new PlayerQuestData();

    public static void receive(CompoundTag tag) {
        // A null tag leaves the earlier data in place.
        if (tag != null) {
            INSTANCE.load(tag);
        }
    }

    public static void clear() {
        INSTANCE.load(new CompoundTag());
    }

    public static PlayerQuestData get() {
        return INSTANCE;
    }
}
