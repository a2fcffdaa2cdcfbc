/*
 * Registers the camp structure type and its piece type, which together let world generation decode
 * and rebuild camp structures; register attaches both deferred registers to the mod event bus.
 */
package com.norrovio.questborne.registry;

import com.norrovio.questborne.worldgen.CampStructure;
import com.norrovio.questborne.worldgen.CampStructurePiece;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class QBStructures {

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "questborne");

    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "questborne");

    /**
     * The outer lambda is the deferred supplier; the inner one is the StructureType itself, whose
     * only job is returning CampStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<CampStructure>> CAMP_TYPE =
            STRUCTURE_TYPES.register("camp", () -> () -> CampStructure.CODEC);

    /**
     * The cast picks the template-based piece type so CampStructurePiece's constructor reference
     * fits its loading signature.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> CAMP_PIECE =
            PIECE_TYPES.register("camp_piece", () -> (StructurePieceType.StructureTemplateType) CampStructurePiece::new);

    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        PIECE_TYPES.register(bus);
    }
}
