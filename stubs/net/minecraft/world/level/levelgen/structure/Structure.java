// Stand-in for Minecraft's Structure: settings codec, generation context and stub; the host calls findGenerationPoint.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The shared structure fields; biomes is a "#tag" or biome id kept as text (placement is the host's choice). */
    public record StructureSettings(String biomes, String step, String terrainAdaptation) {
        /**
         * Here biomes is optional text defaulting to empty, unlike Minecraft, whose codec requires
         * it as a biome list, and step and terrain_adaptation accept any text where Minecraft
         * takes only known names.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("biomes", "").forGetter(StructureSettings::biomes),
                Codec.STRING.optionalFieldOf("step", "surface_structures").forGetter(StructureSettings::step),
                Codec.STRING.optionalFieldOf("terrain_adaptation", "none").forGetter(StructureSettings::terrainAdaptation)
        ).apply(i, StructureSettings::new));
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState,
                                    StructureTemplateManager structureTemplateManager, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
