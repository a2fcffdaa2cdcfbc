/*
 * Registers the per-player quest data attachment under the questborne namespace; register must be
 * given the mod event bus for QUEST_DATA to resolve.
 */
package com.norrovio.questborne.registry;

import com.norrovio.questborne.capability.PlayerQuestData;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class QBAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "questborne");

    /**
     * serializable saves the data with the player, and copyOnDeath carries it over to the
     * respawned player instead of starting fresh.
     */
    public static final Supplier<AttachmentType<PlayerQuestData>> QUEST_DATA =
            ATTACHMENTS.register("quest_data", () ->
                    AttachmentType.serializable(PlayerQuestData::new)
                            .copyOnDeath()
                            .build());

    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }
}
