// Stand-in for Minecraft's Player: inventory, abilities, name, XP, permissions, item dropping and saved attachments.
package net.minecraft.world.entity.player;

import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public int getPermissionLevel() {
        return 0;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    /** Text for this player; only server players receive it. */
    public void sendSystemMessage(Component message) {
    }

    /** Chat or action-bar text for this player; only server players receive it. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /**
     * Minecraft also adds the points to the player's score and levels up through
     * giveExperienceLevels, which can play the level-up sound; this stub does neither.
     */
    public void giveExperiencePoints(int amount) {
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Throws the stack out as an item entity in the player's level, with the game's 40-tick pickup delay. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        // throwRandomly is ignored and the entity gets no motion or thrower; Minecraft throws the
        // item forward, or in a random direction when throwRandomly is true.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (!level().isClientSide) level().addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        abilities.addSaveData(tag);
        CompoundTag saved = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            Tag value = id == null ? null : write(e.getKey(), e.getValue());
            if (value != null) saved.put(id.toString(), value);
        }
        tag.put("neoforge:attachments", saved);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        abilities.loadSaveData(tag);
        CompoundTag saved = tag.getCompound("neoforge:attachments");
        for (String key : saved.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null) attachments.put(type, type.read(saved.get(key), level().registryAccess()));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Tag write(AttachmentType<T> type, Object value) {
        return type.write((T) value, level().registryAccess());
    }

    /** Host: copies the attachments a respawned (or returning) player keeps. */
    @SuppressWarnings("unchecked")
    protected void copyAttachmentsFrom(Player old, boolean all) {
        for (Map.Entry<AttachmentType<?>, Object> e : old.attachments.entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            if (all || type.copyOnDeath()) attachments.put(type, type.copy(e.getValue(), level().registryAccess()));
        }
    }

    public enum BedSleepingProblem {
        OTHER_PROBLEM
    }
}
