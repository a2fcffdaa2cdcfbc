// Stand-in for Minecraft's TemplateStructurePiece: places a structure template and calls its data markers.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    protected BlockPos templatePosition;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager templateManager,
                                  ResourceLocation location, String templateName, StructurePlaceSettings settings, BlockPos pos) {
        super(type, genDepth, templateManager.getOrCreate(location).getBoundingBox(settings, pos));
        this.templateName = templateName;
        this.templatePosition = pos;
        this.placeSettings = settings;
        this.template = templateManager.getOrCreate(location);
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager templateManager,
                                  Function<ResourceLocation, StructurePlaceSettings> settingsFactory) {
        super(type, tag);
        this.templateName = tag.getString("Template");
        this.templatePosition = new BlockPos(tag.getInt("TPX"), tag.getInt("TPY"), tag.getInt("TPZ"));
        ResourceLocation location = ResourceLocation.parse(templateName);
        this.template = templateManager.getOrCreate(location);
        this.placeSettings = settingsFactory.apply(location);
        this.boundingBox = template.getBoundingBox(placeSettings, templatePosition);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("TPX", templatePosition.getX());
        tag.putInt("TPY", templatePosition.getY());
        tag.putInt("TPZ", templatePosition.getZ());
        tag.putString("Template", templateName);
        tag.putString("Rot", placeSettings.getRotation().name());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos pivot) {
        placeSettings.setBoundingBox(chunkBounds);
        if (template.placeInWorld(level, templatePosition, pivot, placeSettings, random, 2)) {
            // Markers come from the template's own block list, shifted but never rotated, unlike
            // Minecraft, which takes only structure blocks filtered through the placement settings
            // so that rotation and mirror apply to their positions.
            for (StructureTemplate.StructureBlockInfo info : template.blocks()) {
                if (info.marker() == null) continue;
                BlockPos at = templatePosition.offset(info.pos().getX(), info.pos().getY(), info.pos().getZ());
                if (chunkBounds.isInside(at)) handleDataMarker(info.marker(), at, level, random, chunkBounds);
            }
        }
    }

    protected abstract void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level,
                                             RandomSource random, BoundingBox chunkBounds);
}
