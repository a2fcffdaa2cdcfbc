// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, plus every vanilla block id registered.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.VanillaIds;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block WATER = register("water");
    public static final Block LAVA = register("lava");
    public static final Block STRUCTURE_BLOCK = register("structure_block");
    public static final Block SMITHING_TABLE = register("smithing_table");
    public static final Block COMPOSTER = register("composter");
    public static final Block CRAFTING_TABLE = register("crafting_table");
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table");
    public static final Block BARREL = register("barrel");
    public static final Block SNOW = register("snow");
    public static final Block TALL_GRASS = register("tall_grass");
    public static final Block SHORT_GRASS = register("short_grass");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");
    public static final Block SAND = register("sand");
    public static final Block RED_SAND = register("red_sand");
    public static final Block GRAVEL = register("gravel");
    public static final Block STONE = register("stone");
    public static final Block DEEPSLATE = register("deepslate");
    public static final Block SANDSTONE = register("sandstone");
    public static final Block RED_SANDSTONE = register("red_sandstone");
    public static final Block SNOW_BLOCK = register("snow_block");
    public static final Block PODZOL = register("podzol");
    public static final Block MYCELIUM = register("mycelium");
    public static final Block MUD = register("mud");
    public static final Block CLAY = register("clay");
    public static final Block COARSE_DIRT = register("coarse_dirt");
    public static final Block ROOTED_DIRT = register("rooted_dirt");

    static {
        for (String id : VanillaIds.blocks()) register(id);
    }

    private static Block register(String id) {
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        if (BuiltInRegistries.BLOCK.containsKey(key)) return BuiltInRegistries.BLOCK.get(key);
        // Each id gets a plain Block, or a BedBlock when it ends in _bed, unlike Minecraft, where
        // many blocks have their own Block subclass.
        return Registry.register(BuiltInRegistries.BLOCK, key, id.endsWith("_bed") ? new BedBlock() : new Block());
    }
}
