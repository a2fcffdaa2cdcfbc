// Stand-in for Minecraft's SimpleBakedModel: a plain baked model named by its model file, with its overrides.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final ResourceLocation name;
    private final TextureAtlasSprite particle;
    private final ItemOverrides overrides;

    public SimpleBakedModel(ResourceLocation name, TextureAtlasSprite particle, ItemOverrides overrides) {
        this.name = name;
        this.particle = particle;
        this.overrides = overrides;
    }

    /**
     * No quads are baked, so this stub always gives an empty list, where Minecraft returns the
     * model's faces.
     */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) { return List.of(); }

    @Override
    public boolean useAmbientOcclusion() { return true; }

    @Override
    public boolean isGui3d() { return false; }

    @Override
    public boolean usesBlockLight() { return false; }

    @Override
    public boolean isCustomRenderer() { return false; }

    @Override
    public TextureAtlasSprite getParticleIcon() { return particle; }

    /**
     * Display transforms from the file are dropped; there are always none.
     */
    @Override
    public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }

    @Override
    public ItemOverrides getOverrides() { return overrides; }

    /** The model file it was baked from and its texture, e.g. "questborne:item/hired_npc (questborne:item/x)". */
    @Override
    public String toString() {
        return name + " (" + particle.name() + ")";
    }
}
