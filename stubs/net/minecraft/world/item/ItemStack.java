// Stand-in for Minecraft's ItemStack: an item, a count and data components, with a hover name and a save codec.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** The saved (persistent) components by their registry id; transient ones are left out. */
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> input, DynamicOps<T> ops, T prefix) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : input.entrySet()) {
                Codec<Object> codec = (Codec<Object>) e.getKey().codec();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (codec == null || id == null) continue;
                DataResult<T> value = codec.encodeStart(ops, e.getValue());
                if (value.isError()) return value;
                out.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Pair<Map<DataComponentType<?>, Object>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(in -> {
                Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : in.entrySet()) {
                    ResourceLocation id = ResourceLocation.tryParse(e.getKey());
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + e.getKey());
                    DataResult<Object> value = ((Codec<Object>) type.codec()).parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> e.getKey() + ": " + value.error().get().message());
                    out.put(type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(out, ops.empty()));
            });
        }
    };

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() {
        // Reads only the item's default; Minecraft reads the stack's max stack size component, so
        // a size set on one stack is ignored here.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // Sees only components set on this stack; Minecraft falls back to the item's default
        // components, which read as null here.
        return (T) components.get(type);
    }

    /** Sets (or with null, removes) a component and returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** The components set on this stack beyond the item's defaults (here: all of them). */
    @SuppressWarnings("unchecked")
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        components.forEach((type, value) -> patch.set((DataComponentType<Object>) type, value));
        return patch.build();
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Passes straight to the item; Minecraft also refuses adventure-mode use where the stack
        // may not be placed and counts a successful use in the player's statistics.
        return getItem().useOn(context);
    }

    /** NBT form: {id, count, components: the components' JSON text}. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        JsonElement json = COMPONENTS_CODEC.encodeStart(JsonOps.INSTANCE, components).getOrThrow();
        // Minecraft saves components as an NBT compound rather than JSON text.
        if (json.getAsJsonObject().size() > 0) tag.putString("components", json.toString());
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), compound.contains("count") ? compound.getInt("count") : 1);
        if (compound.contains("components")) {
            COMPONENTS_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(compound.getString("components")))
                    .result().ifPresent(stack.components::putAll);
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
