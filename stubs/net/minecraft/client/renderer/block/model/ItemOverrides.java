// Stand-in for Minecraft's ItemOverrides: picks an override model whose predicates the stack's properties meet.
package net.minecraft.client.renderer.block.model;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    /** One "overrides" entry: property thresholds and the model to use. */
    public record BakedOverride(Map<ResourceLocation, Float> predicates, BakedModel model) {
    }

    private final List<BakedOverride> overrides;

    protected ItemOverrides() {
        this(List.of());
    }

    public ItemOverrides(List<BakedOverride> overrides) {
        this.overrides = overrides;
    }

    /** The last entry whose every property value reaches its threshold wins; none gives the model itself. */
    @Nullable
    public BakedModel resolve(BakedModel model, ItemStack stack, @Nullable ClientLevel level,
                              @Nullable LivingEntity entity, int seed) {
        for (int i = overrides.size() - 1; i >= 0; i--) {
            BakedOverride override = overrides.get(i);
            boolean matches = override.predicates().entrySet().stream().allMatch(p -> {
                ClampedItemPropertyFunction f = ItemProperties.getProperty(stack, p.getKey());
                float value = f == null ? Float.NEGATIVE_INFINITY : f.call(stack, level, entity, seed);
                return value >= p.getValue();
            });
            if (matches) return override.model();
        }
        return model;
    }
}
