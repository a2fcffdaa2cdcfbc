// Stand-in for Minecraft's ModelBakery: bakes the item model JSON files present into plain models.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelBakery {
    public static final ModelResourceLocation MISSING_MODEL_VARIANT =
            new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "builtin/missing"), "missing");

    private final ResourceManager resources;
    private final BakedModel missing;
    private final Map<ResourceLocation, BakedModel> byModelId = new HashMap<>();
    /** Host: the baked models after ModifyBakingResult. */
    public final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    private ModelBakery(ResourceManager resources) {
        this.resources = resources;
        this.missing = new SimpleBakedModel(MISSING_MODEL_VARIANT.id(),
                new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")), ItemOverrides.EMPTY);
        models.put(MISSING_MODEL_VARIANT, missing);
    }

    /**
     * Host: fires RegisterAdditional, bakes each models/item/NAME.json as the inventory model of item NAME
     * and each registered extra as standalone, then fires ModifyBakingResult.
     */
    public static ModelBakery bake(ResourceManager resources, IEventBus modBus) {
        ModelBakery bakery = new ModelBakery(resources);
        Set<ModelResourceLocation> extra = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(extra));
        // Only the item model files found here become inventory models; Minecraft takes its item
        // list from the registry, so here a file with no matching item still gets an entry.
        for (ResourceLocation file : resources.listResources("models/item", f -> f.getPath().endsWith(".json")).keySet()) {
            String name = file.getPath().substring("models/item/".length(), file.getPath().length() - ".json".length());
            bakery.models.put(ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name)),
                    bakery.load(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), "item/" + name)));
        }
        for (ModelResourceLocation model : extra) bakery.models.put(model, bakery.load(model.id()));
        modBus.post(new ModelEvent.ModifyBakingResult(bakery.models));
        return bakery;
    }

    /** Host: the model the item renderer would draw for this stack (its item's model, overrides applied). */
    public BakedModel getItemModel(ItemStack stack) {
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        BakedModel model = models.getOrDefault(ModelResourceLocation.inventory(item), missing);
        Minecraft mc = Minecraft.getInstance();
        BakedModel resolved = model.getOverrides().resolve(model, stack, mc.level, mc.player, 0);
        return resolved == null ? missing : resolved;
    }

    /** Host: the picked model as text; a wrapper model shows the texture it draws. */
    public String describeItemModel(ItemStack stack) {
        BakedModel model = getItemModel(stack);
        return model instanceof SimpleBakedModel ? model.toString()
                : model.getParticleIcon().name() + " (" + model.getClass().getSimpleName() + ")";
    }

    /** Bakes models/PATH.json of the model id, or gives the missing model when the file is absent. */
    private BakedModel load(ResourceLocation modelId) {
        BakedModel cached = byModelId.get(modelId);
        if (cached != null) return cached;
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(modelId.getNamespace(), "models/" + modelId.getPath() + ".json");
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isEmpty()) return missing;
        JsonObject json;
        try (Reader reader = resource.get().openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return missing;
        }
        List<ItemOverrides.BakedOverride> overrides = new ArrayList<>();
        if (json.has("overrides")) {
            for (JsonElement element : json.getAsJsonArray("overrides")) {
                JsonObject entry = element.getAsJsonObject();
                Map<ResourceLocation, Float> predicates = new HashMap<>();
                entry.getAsJsonObject("predicate").entrySet()
                        .forEach(p -> predicates.put(ResourceLocation.parse(p.getKey()), p.getValue().getAsFloat()));
                overrides.add(new ItemOverrides.BakedOverride(predicates,
                        load(ResourceLocation.parse(entry.get("model").getAsString()))));
            }
        }
        // Only layer0 is read and any parent is ignored, so a model that inherits its textures
        // shows missingno; Minecraft resolves the parent chain first.
        JsonObject textures = json.getAsJsonObject("textures");
        String layer0 = textures != null && textures.has("layer0") ? textures.get("layer0").getAsString() : "missingno";
        BakedModel baked = new SimpleBakedModel(modelId, new TextureAtlasSprite(ResourceLocation.parse(layer0)),
                overrides.isEmpty() ? ItemOverrides.EMPTY : new ItemOverrides(overrides));
        byModelId.put(modelId, baked);
        return baked;
    }
}
