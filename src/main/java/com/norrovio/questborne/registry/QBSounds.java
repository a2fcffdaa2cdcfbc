/*
 * Declares the questborne sound events for quest, dialogue and shop actions; SOUNDS must be
 * registered on the mod event bus for these holders to resolve.
 */
package com.norrovio.questborne.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class QBSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "questborne");

    public static final DeferredHolder<SoundEvent, SoundEvent> QUEST_ACCEPT = register("quest_accept");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEST_ABANDON = register("quest_abandon");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEST_COMPLETE = register("quest_complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> NPC_DIALOGUE = register("npc_dialogue");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOP_PURCHASE = register("shop_purchase");

    /**
     * Uses the same name as the registry path and the sound location, so "quest_accept" becomes
     * questborne:quest_accept; a variable-range event has its audible distance scale with volume.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("questborne", name)));
    }
}
