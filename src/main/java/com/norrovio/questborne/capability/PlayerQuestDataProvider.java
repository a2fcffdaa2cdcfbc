package com.norrovio.questborne.capability;

import com.norrovio.questborne.registry.QBAttachments;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/**
 * Access point for a player's quest data, which lives in the QUEST_DATA attachment.
 */
public class PlayerQuestDataProvider {

    /**
     * The attachment is created on first access, so the Optional holds a value for every player.
     */
    public static Optional<PlayerQuestData> get(Player player) {
        // A null player gives an empty Optional, the only case where the Optional is empty.
        if (player == null) return Optional.empty();
        return Optional.of(player.getData(QBAttachments.QUEST_DATA));
    }
}
