/*
 * Registers the quest NPC entity type, built from QuestNPC's constructor, in the questborne
 * namespace.
 */
package com.norrovio.questborne.registry;

import com.norrovio.questborne.entity.QuestNPC;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class QBEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "questborne");

    /**
     * The 0.6 by 1.8 block hitbox matches a player's, and clients track the entity within a range
     * of 10 chunks; the type is built under the same "quest_npc" name it is registered with.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<QuestNPC>> QUEST_NPC =
            ENTITIES.register("quest_npc", () -> EntityType.Builder
                    .<QuestNPC>of(QuestNPC::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F) // humanoid size
                    .clientTrackingRange(10)
                    .build("quest_npc"));

    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }
}
