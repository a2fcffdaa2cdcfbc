/*
 * Gives each hired-NPC item an icon chosen from its stored NPC type, gender and skin variant, in
 * every resource namespace. When models are registered, each item model named hired_npc_* is
 * recorded in DISCOVERED and registered as a standalone model. After baking, the baked ones are
 * gathered into a lookup, and the questborne:hired_npc inventory model is swapped for a wrapper
 * whose overrides look up each stack by the same key. Baking has to follow registration in the
 * same model load, because the lookup is built from DISCOVERED.
 */
package com.norrovio.questborne.client;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.registry.HiredNpcData;
import com.norrovio.questborne.registry.QBDataComponents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Registers the hired-NPC item model's per-NPC icon variants and routes each
 * {@link HiredNpcData} stack to its own baked model on the client.
 *
 * <p>Every {@code hired_npc_*} item model found in any namespace is loaded
 * standalone and keyed as
 * {@code <texture_namespace>:hired_npc_<type>_<gender>_<skin>}; the
 * {@code hired_npc} model's overrides are replaced with one that routes by
 * that key.
 */
@EventBusSubscriber(modid = "questborne", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HiredNPCModels {

    /**
     * The trailing slash is removed when listing; the full string is used to check each found path
     * and cut the prefix from it.
     */
    private static final String MODEL_DIR = "models/item/";
    /**
     * The trailing underscore keeps the base hired_npc model out of the scan, because its file
     * name has no underscore after hired_npc.
     */
    private static final String MODEL_PREFIX = "hired_npc_";
    private static final ModelResourceLocation HIRED_NPC_MODEL =
            ModelResourceLocation.inventory(
                    ResourceLocation.fromNamespaceAndPath("questborne", "hired_npc"));

    /** Every discovered icon model — namespace-qualified route key to its standalone location. */
    private static final Map<ResourceLocation, ModelResourceLocation> DISCOVERED = new HashMap<>();

    private HiredNPCModels() {}

    // === Register every namespace's hired NPC icon models as standalone models ===
    @SubscribeEvent
    public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
        // Cleared first so entries from an earlier run of this handler do not carry over.
        DISCOVERED.clear();
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        // listResources takes the directory without a trailing slash, so "models/item/" becomes
        // "models/item". Only .json files are kept, and each key holds both the namespace and the
        // full path.
        for (ResourceLocation file : resources.listResources(MODEL_DIR.substring(0, MODEL_DIR.length() - 1),
                location -> location.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            // This guard is needed before the substring below, which assumes the 12-character
            // directory prefix.
            if (!path.startsWith(MODEL_DIR)) continue;
            // Removes the 12-character directory prefix and the 5-character extension.
            String name = path.substring(MODEL_DIR.length(), path.length() - ".json".length());
            // A file in a subfolder, such as models/item/extra/hired_npc_a.json, gives the name
            // extra/hired_npc_a and is skipped here.
            if (!name.startsWith(MODEL_PREFIX)) continue;
            // hired_npc_villager_male_0 -> questborne:item/hired_npc_villager_male_0
            ModelResourceLocation model = ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath(file.getNamespace(), "item/" + name));
            // The key is namespace:name without the item/ folder, the same form that resolve
            // builds. The value points at the item/ model path that the bakery registers.
            DISCOVERED.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name), model);
            event.register(model);
        }
        Questborne.LOGGER.debug("Found {} hired NPC icon models across all namespaces", DISCOVERED.size());
    }

    // === Swap in a model whose overrides route by namespace-qualified key ===
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // The base is looked up under its inventory variant, which is how the item's model is
        // stored in the baked map.
        BakedModel base = event.getModels().get(HIRED_NPC_MODEL);
        if (base == null) {
            // No base hired_npc model to wrap; leave the registry alone.
            Questborne.LOGGER.warn("hired_npc model was not baked — "
                    + "addon hire icons will fall back to the base predicates");
            return;
        }

        // Entries that are identical to the missing model are treated as absent, so resolve falls
        // back to the base overrides for them instead of returning the missing model.
        BakedModel missing = event.getModels().get(ModelBakery.MISSING_MODEL_VARIANT);
        Map<ResourceLocation, BakedModel> icons = new HashMap<>();
        for (var entry : DISCOVERED.entrySet()) {
            BakedModel baked = event.getModels().get(entry.getValue());
            if (baked == null || baked == missing) continue;
            icons.put(entry.getKey(), baked);
        }

        // Replacing the entry under the same key sends every render of a hired_npc stack through
        // NamespaceAwareOverrides.
        event.getModels().put(HIRED_NPC_MODEL, new NamespaceAwareModel(base, icons));
    }

    // === BakedModel wrapper ===
    // Everything but the overrides is delegated.
    private static final class NamespaceAwareModel implements BakedModel {
        private final BakedModel wrapped;
        private final ItemOverrides overrides;

        private NamespaceAwareModel(BakedModel wrapped, Map<ResourceLocation, BakedModel> icons) {
            this.wrapped = wrapped;
            // The base model's own overrides are kept as the fallback, so its predicate overrides
            // still apply when no icon matches.
            this.overrides = new NamespaceAwareOverrides(wrapped.getOverrides(), icons);
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) {
            return wrapped.getQuads(state, direction, random);
        }

        @Override
        public boolean useAmbientOcclusion() { return wrapped.useAmbientOcclusion(); }

        @Override
        public boolean isGui3d() { return wrapped.isGui3d(); }

        @Override
        public boolean usesBlockLight() { return wrapped.usesBlockLight(); }

        @Override
        public boolean isCustomRenderer() { return wrapped.isCustomRenderer(); }

        @Override
        public TextureAtlasSprite getParticleIcon() { return wrapped.getParticleIcon(); }

        @Override
        public ItemTransforms getTransforms() { return wrapped.getTransforms(); }

        @Override
        public ItemOverrides getOverrides() { return overrides; }
    }

    /**
     * Looks up an icon from the stack's hired-NPC data; otherwise it passes the call unchanged to
     * the base model's overrides.
     */
    private static final class NamespaceAwareOverrides extends ItemOverrides {
        private final ItemOverrides parent;
        private final Map<ResourceLocation, BakedModel> icons;

        private NamespaceAwareOverrides(ItemOverrides parent, Map<ResourceLocation, BakedModel> icons) {
            this.parent = parent;
            this.icons = icons;
        }

        @Override
        public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
            // A stack without the hired-NPC component gets null here and goes straight to the
            // fallback.
            HiredNpcData data = stack.get(QBDataComponents.HIRED_NPC.get());
            if (data != null) {
                NPCType type = NPCType.fromId(data.npcType());
                // Negative variants are clamped to 0, so a stored -1 looks up the _0 icon.
                int variant = Math.max(0, data.skinVariant());
                // For type id villager, texture namespace questborne, gender male and variant 2,
                // the key is questborne:hired_npc_villager_male_2. That matches the key recorded
                // for models/item/hired_npc_villager_male_2.json in that namespace.
                BakedModel icon = icons.get(
                        ResourceLocation.fromNamespaceAndPath(type.getTextureNamespace(),
                                MODEL_PREFIX + type.getId() + "_" + data.normalisedGender() + "_" + variant));
                // A found icon is returned as is, and its own overrides are not consulted.
                if (icon != null) return icon;
            }
            // Not a hired-NPC stack, or no matching icon: defer to the base model's overrides.
            return parent.resolve(model, stack, level, entity, seed);
        }
    }
}
