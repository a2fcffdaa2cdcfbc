// Stand-in for Minecraft's StructurePlaceSettings: rotation, processors and the box placement is clipped to.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private final List<StructureProcessor> processors = new ArrayList<>();
    private BoundingBox boundingBox;

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox box) {
        this.boundingBox = box;
        return this;
    }

    public Rotation getRotation() { return rotation; }

    public List<StructureProcessor> getProcessors() { return processors; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
