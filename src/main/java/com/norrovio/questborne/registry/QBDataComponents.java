/*
 * Registers the hired_npc item data component, which ties HiredNpcData to item stacks.
 */
package com.norrovio.questborne.registry;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class QBDataComponents {

    public static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "questborne");

    /**
     * persistent saves the stack data with CODEC and networkSynchronized sends it to clients with
     * STREAM_CODEC, so both codecs must agree on the fields.
     */
    public static final Supplier<DataComponentType<HiredNpcData>> HIRED_NPC = COMPONENTS.registerComponentType(
            "hired_npc",
            builder -> builder
                    .persistent(HiredNpcData.CODEC)
                    .networkSynchronized(HiredNpcData.STREAM_CODEC)
    );

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}
