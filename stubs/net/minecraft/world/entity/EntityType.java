// Stand-in for Minecraft's EntityType: factory, category and size of an entity kind; registers the vanilla types on first use.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.VanillaIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>of(null, MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F));

    static {
        // The other vanilla ids: the mobs (listed before "player" in the id file) are plain animals,
        // the remaining (projectiles, vehicles, ...) exist as ids only and create nothing.
        boolean mobs = true;
        for (String id : VanillaIds.entityTypes()) {
            if (id.equals("player")) mobs = false;
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.withDefaultNamespace(id))) continue;
            // Every vanilla mob id here becomes a plain Animal sized 0.9 by 1.4, and every id
            // after "player" creates nothing, unlike Minecraft, where each type has its own entity
            // class, category and size.
            EntityFactory<Animal> factory = mobs ? (type, level) -> new Animal(type, level) {} : null;
            register(id, Builder.of(factory, MobCategory.MISC).sized(0.9F, 1.4F));
        }
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    @Nullable private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** Creates an entity of this type in the level, or null when the type can't be created (players, plain ids). */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The chunk count is ignored in this stub, unlike Minecraft, where it sets how far away
         * clients track entities of this type.
         */
        public Builder<T> clientTrackingRange(int chunks) { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height); }
    }
}
