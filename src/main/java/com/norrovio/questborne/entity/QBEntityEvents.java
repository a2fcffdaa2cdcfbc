package com.norrovio.questborne.entity;

import com.norrovio.questborne.registry.QBEntities;
import com.norrovio.questborne.registry.QBItems;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * Attribute creation fires on the mod bus, so this outer class subscribes there; the nested
 * classes pick their own bus.
 */
@EventBusSubscriber(modid = "questborne", bus = EventBusSubscriber.Bus.MOD)
public class QBEntityEvents {

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(QBEntities.QUEST_NPC.get(), QuestNPC.createAttributes().build());
    }

    // Right-clicking a QuestNPC with a custom-named Name Tag renames the NPC.
    // Blank name tags are left to the default interaction handling.
    @EventBusSubscriber(modid = "questborne")
    public static class Game {
        @SubscribeEvent
        public static void onEntityInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
            // The event fires on both client and server, so each check below runs on both sides.
            if (event.getTarget() instanceof QuestNPC npc) {

                // Cache held item
                ItemStack held = event.getEntity().getItemInHand(event.getHand());

                // Only interested in name tags
                if (!held.is(net.minecraft.world.item.Items.NAME_TAG)) return;

                // Prevent renaming hired NPCs (unless you're the owner)
                if (npc.isHired() && !npc.isOwnedBy(event.getEntity())) {
                    // Blocks renaming by non-owners, and also any other name tag use, including
                    // blank tags, on hired NPCs.
                    event.setCanceled(true);
                    event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
                    return;
                }

                // Name tag without a custom name — leave to default handling
                if (!held.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) return;

                // Fully handle server + client
                event.setCanceled(true);
                // SUCCESS on the client and CONSUME on the server, so the hand swings once and the
                // server does not repeat the action.
                event.setCancellationResult(net.minecraft.world.InteractionResult.sidedSuccess(event.getLevel().isClientSide()));

                // Server: rename the NPC
                if (!event.getLevel().isClientSide) {
                    // Only the server renames the NPC; the client just reports success.
                    npc.setNPCName(held.getHoverName().getString());

                    // Consume the name tag unless in Creative
                    if (!event.getEntity().getAbilities().instabuild) {
                        // Shrinks the held stack directly; instabuild is the creative-mode flag,
                        // so creative players keep the tag.
                        held.shrink(1);
                    }
                }
            }
        }

    }

    // ─── Hired NPC item model predicates ─────────────────────────────────────
    @EventBusSubscriber(modid = "questborne", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Client {
        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // Renderer and item property registration are deferred to the main thread through
            // enqueueWork, because setup events run in parallel.
            event.enqueueWork(() -> {
                net.minecraft.client.renderer.entity.EntityRenderers.register(
                        QBEntities.QUEST_NPC.get(), QuestNPCRenderer::new);

                // "questborne:npc_type" — model index based on NPC type, as index / 100 (the
                // property is clamped to 0..1, so override predicates use 0.01 per index)
                net.minecraft.client.renderer.item.ItemProperties.register(
                        QBItems.HIRED_NPC.get(),
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "questborne", "npc_type"),
                        (stack, level, entity, seed) -> {
                            com.norrovio.questborne.registry.HiredNpcData data =
                                    stack.get(com.norrovio.questborne.registry.QBDataComponents.HIRED_NPC.get());
                            if (data == null) return 0.0f;
                            // Uses the extensible NPCType system — works for built-in and addon types
                            return NPCType.fromId(data.npcType()).getItemOverrideIndex() / 100f;
                        }
                );

                // "questborne:npc_gender" — 0=male, 1=female
                net.minecraft.client.renderer.item.ItemProperties.register(
                        QBItems.HIRED_NPC.get(),
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "questborne", "npc_gender"),
                        (stack, level, entity, seed) -> {
                            com.norrovio.questborne.registry.HiredNpcData data =
                                    stack.get(com.norrovio.questborne.registry.QBDataComponents.HIRED_NPC.get());
                            // Any gender other than "female", including a missing one, shows the
                            // male model.
                            return data != null && "female".equals(data.gender()) ? 1.0f : 0.0f;
                        }
                );

                // "questborne:npc_variant" — selects skin variant
                net.minecraft.client.renderer.item.ItemProperties.register(
                        QBItems.HIRED_NPC.get(),
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "questborne", "npc_variant"),
                        (stack, level, entity, seed) -> {
                            com.norrovio.questborne.registry.HiredNpcData data =
                                    stack.get(com.norrovio.questborne.registry.QBDataComponents.HIRED_NPC.get());
                            // Gives the variant number / 100 (clamped to 0..1 like npc_type);
                            // model overrides must cover each possible value.
                            return data == null ? 0.0f : data.skinVariant() / 100f;
                        }
                );
            });
        }
    }
}
