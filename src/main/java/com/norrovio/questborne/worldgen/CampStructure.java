package com.norrovio.questborne.worldgen;

import com.norrovio.questborne.registry.QBStructures;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Structure logic for camp template structures.
 *
 * Finds a valid location (cave floor or surface), picks a template variant based on biome,
 * and returns a generation stub.
 */
public class CampStructure extends Structure {

    /**
     * min_y and max_y default to -1, which marks a surface camp; an underground camp needs both
     * set to zero or more.
     */
    public static final MapCodec<CampStructure> CODEC = RecordCodecBuilder.mapCodec(inst ->
            inst.group(
                    settingsCodec(inst),
                    Codec.STRING.fieldOf("npc_type").forGetter(s -> s.npcTypeId),
                    Codec.STRING.optionalFieldOf("template_namespace", "questborne").forGetter(s -> s.templateNamespace),
                    Codec.INT.optionalFieldOf("min_y", -1).forGetter(s -> s.minY),
                    Codec.INT.optionalFieldOf("max_y", -1).forGetter(s -> s.maxY),
                    Codec.INT.optionalFieldOf("min_air_above", 0).forGetter(s -> s.minAirAbove),
                    Codec.STRING.listOf().optionalFieldOf("variants", List.of("a", "b", "c")).forGetter(s -> s.variants)
            ).apply(inst, CampStructure::new)
    );

    /** Standard camp y-offset: structures generate N blocks below the terrain height. */
    private static final int GROUND_OFFSET = 3;

    /** Maximum ground height variation allowed across the camp footprint. */
    private static final int MAX_HEIGHT_VARIATION = 3;

    /** Biome tags used for camp variant selection. Empty tags fall through to standard detection. */
    private static final TagKey<Biome> CAMP_VARIANT_HOT = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("questborne", "camp_variant_hot"));
    private static final TagKey<Biome> CAMP_VARIANT_COLD = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("questborne", "camp_variant_cold"));

    private final String npcTypeId;
    private final String templateNamespace;
    private final int minY;
    private final int maxY;
    private final int minAirAbove;
    private final List<String> variants;

    public CampStructure(StructureSettings settings, String npcTypeId, String templateNamespace,
                         int minY, int maxY, int minAirAbove, List<String> variants) {
        super(settings);
        this.npcTypeId = npcTypeId;
        this.templateNamespace = templateNamespace;
        this.minY = minY;
        this.maxY = maxY;
        this.minAirAbove = minAirAbove;
        this.variants = variants;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        int baseX = chunkPos.getMinBlockX();
        int baseZ = chunkPos.getMinBlockZ();

        int structureY;
        // Because -1 is the "unset" value, a range reaching below y = 0 cannot be configured and
        // the camp becomes a surface camp instead.
        if (minY >= 0 && maxY >= 0) {
            // Underground camps: find a cave floor using noise column sampling
            structureY = findCaveFloor(context, baseX + 8, baseZ + 8);
            // -1 means no floor was found within [minY, maxY], so no camp is placed in this chunk.
            if (structureY == -1) return Optional.empty();
        } else {
            // Surface camps: check terrain flatness across 4 corners + edges + center
            int[][] samplePoints = {
                    {baseX, baseZ}, {baseX + 15, baseZ}, {baseX, baseZ + 15}, {baseX + 15, baseZ + 15},
                    {baseX + 8, baseZ}, {baseX + 8, baseZ + 15}, {baseX, baseZ + 8}, {baseX + 15, baseZ + 8},
                    {baseX + 8, baseZ + 8}
            };
            int minHeight = Integer.MAX_VALUE;
            int maxHeight = Integer.MIN_VALUE;
            for (int[] p : samplePoints) {
                int floorHeight = context.chunkGenerator().getFirstOccupiedHeight(
                        p[0], p[1],
                        Heightmap.Types.OCEAN_FLOOR_WG,
                        context.heightAccessor(),
                        context.randomState()
                );
                int surfaceHeight = context.chunkGenerator().getFirstOccupiedHeight(
                        p[0], p[1],
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.heightAccessor(),
                        context.randomState()
                );
                // Reject if anything (e.g. water) sits above the solid floor
                if (surfaceHeight > floorHeight) return Optional.empty();
                minHeight = Math.min(minHeight, floorHeight);
                maxHeight = Math.max(maxHeight, floorHeight);
            }

            // Reject if terrain varies by more than MAX_HEIGHT_VARIATION blocks
            if (maxHeight - minHeight > MAX_HEIGHT_VARIATION) return Optional.empty();

            structureY = context.chunkGenerator().getFirstOccupiedHeight(
                    baseX + 8, baseZ + 8,
                    Heightmap.Types.OCEAN_FLOOR_WG,
                    context.heightAccessor(),
                    context.randomState()
            );
        }

        // The template origin is the chunk's minimum corner, sunk GROUND_OFFSET blocks; a floor at
        // 70 puts the template bottom at 67.
        BlockPos placePos = new BlockPos(baseX, structureY - GROUND_OFFSET, baseZ);

        return Optional.of(new GenerationStub(placePos, builder -> {
            // Determine biome at camp center (biome coordinates are block coordinates >> 2)
            Holder<Biome> biome = context.chunkGenerator().getBiomeSource()
                    .getNoiseBiome((baseX + 8) >> 2, structureY >> 2, (baseZ + 8) >> 2,
                            context.randomState().sampler());

            // Select template variant: datapack tags take priority, standard detection as fallback
            String variant;
            // The hot tag is checked before the cold tag, so a biome in both gets the hot variant.
            if (biome.is(CAMP_VARIANT_HOT)) {
                variant = "c"; // hot biomes
            } else if (biome.is(CAMP_VARIANT_COLD)) {
                variant = "b"; // cold biomes
            } else if (biome.value().getBaseTemperature() < 0.15f) {
                variant = "b"; // standard cold detection
            } else {
                variant = "a"; // standard variant (temperate biomes)
            }

            // If the chosen letter is not listed, the first listed variant is used; an empty
            // variants list would throw here.
            if (!variants.contains(variant)) {
                variant = variants.get(0);
            }

            // Build template location: {templateNamespace}:camps/camp_{npcTypeId}_{variant}
            ResourceLocation templateLoc = ResourceLocation.fromNamespaceAndPath(
                    templateNamespace, "camps/camp_" + npcTypeId + "_" + variant);

            builder.addPiece(new CampStructurePiece(
                    context.structureTemplateManager(),
                    templateLoc,
                    placePos
            ));
        }));
    }

    /**
     * Find a valid cave floor position for underground camps.
     * Uses a simple approach: scan from top to bottom looking for air-above-solid transitions.
     */
    private int findCaveFloor(GenerationContext context, int x, int z) {
        NoiseColumn centerColumn = context.chunkGenerator().getBaseColumn(
                x, z,
                context.heightAccessor(),
                context.randomState()
        );

        // The four side columns sit 5 blocks from the centre, so the whole cross must be open
        // above and solid at the floor level.
        NoiseColumn[] columns = {
                centerColumn,
                context.chunkGenerator().getBaseColumn(x, z - 5, context.heightAccessor(), context.randomState()),
                context.chunkGenerator().getBaseColumn(x, z + 5, context.heightAccessor(), context.randomState()),
                context.chunkGenerator().getBaseColumn(x + 5, z, context.heightAccessor(), context.randomState()),
                context.chunkGenerator().getBaseColumn(x - 5, z, context.heightAccessor(), context.randomState())
        };

        // Scan from maxY downward looking for cave floor (solid block with air above)
        for (int y = maxY; y >= minY; y--) {
            if (centerColumn.getBlock(y).isAir()) continue;
            if (!centerColumn.getBlock(y + 1).isAir()) continue;

            // Found potential floor — check solid ground and open space above, here and around
            boolean valid = true;

            // No obstructions within minAirAbove blocks (use at least 1 for cave camps)
            int airCheck = Math.max(1, minAirAbove);
            for (NoiseColumn col : columns) {
                for (int above = y + 1; above <= y + airCheck; above++) {
                    if (!col.getBlock(above).isAir()) {
                        valid = false;
                        break;
                    }
                }
                if (!valid) break;
                if (col.getBlock(y).isAir()) {
                    valid = false;
                    break;
                }
            }

            // The returned y is the first air block, one above the solid floor block.
            if (valid) return y + 1;
        }

        return -1;
    }

    @Override
    public StructureType<?> type() {
        return QBStructures.CAMP_TYPE.get();
    }
}
