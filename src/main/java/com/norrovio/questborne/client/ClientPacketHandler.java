/*
 * Passes server packets to client screens: one handler opens a new dialogue screen built from the
 * packet's NPC, quest and shop data, and the other hands a quest action result to that screen.
 */
package com.norrovio.questborne.client;

import com.norrovio.questborne.client.screen.DialogueScreen;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.network.OpenDialoguePacket;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-only packet handlers.
 */
public class ClientPacketHandler {

    public static void handleOpenDialogue(int entityId, String npcType, String npcName, boolean firstMeeting,
                                          List<OpenDialoguePacket.QuestData> quests,
                                          List<OpenDialoguePacket.ShopItemData> shopItems) {
        // The packet carries the NPC type as a string id, which is converted to an NPCType here
        // before the screen is built.
        NPCType type = NPCType.fromId(npcType);
        Minecraft.getInstance().setScreen(
            new DialogueScreen(entityId, type, npcName, firstMeeting, quests, shopItems)
        );
    }

    public static void handleQuestActionResult(int action, String questId, boolean success) {
        // If the player closed or replaced the dialogue before the result arrives, the result is
        // dropped.
        if (Minecraft.getInstance().screen instanceof DialogueScreen dialogue) {
            dialogue.onQuestActionResult(action, questId, success);
        }
    }
}
