// Stand-in for Minecraft's BuiltInRegistries: the static registries, filled with the vanilla entries on first use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registry(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Potion> POTION = registry(Registries.POTION);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = registry(Registries.STRUCTURE_TYPE);
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = registry(Registries.STRUCTURE_PIECE);

    static {
        // The game's bootstrap: the classes holding vanilla entries register them when first loaded.
        for (String cls : new String[] {"net.minecraft.core.component.DataComponents",
                "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.alchemy.Potions"}) {
            try {
                // The vanilla entries are registered as soon as this class is first touched,
                // instead of in Minecraft's separate bootstrap step. Any listed class missing from
                // the classpath is skipped without notice.
                Class.forName(cls, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not part of the stand-in
            }
        }
    }

    /** Host-internal: the built-in registry under this key, made empty on first use (e.g. loader-defined registries). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> r = REGISTRY.get(key.location());
        if (r == null) REGISTRY.registerHolder(key.location(), r = new Registry<T>(key));
        return (Registry<T>) r;
    }
}
