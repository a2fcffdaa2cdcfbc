// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, burns, despawns, and calls the item's onEntityItemUpdate/onDestroyed.
package net.minecraft.world.entity.item;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int NEVER = 32767, UNLIMITED = -32768;
    // Blocks an item falls into rather than lands on.
    private static final Set<String> PASSABLE = Set.of("air", "cave_air", "void_air", "water", "lava", "fire", "soul_fire", "cactus");
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay, health = 5;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setUnlimitedLifetime() { age = UNLIMITED; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (item.getItem().onEntityItemUpdate(item, this) || isRemoved()) return;
        super.tick();
        if (isRemoved()) return;
        if (pickupDelay > 0 && pickupDelay != NEVER) pickupDelay--;
        move();
        String block = blockPath(blockPosition());
        if (block.equals("fire") || block.equals("soul_fire")) hurt(damageSources().inFire(), 1.0F);
        else if (block.equals("lava")) hurt(damageSources().lava(), 4.0F);
        else if (block.equals("cactus")) hurt(damageSources().cactus(), 1.0F);
        if (age != UNLIMITED) age++;
        // Discards at lifespan without NeoForge's item expire event, which in Minecraft can extend
        // the lifespan; merging with nearby matching item entities is also absent here.
        if (!isRemoved() && age >= lifespan) discard();
    }

    /** Plain physics: gravity and drag, landing on top of the first block that is not passable. */
    private void move() {
        Vec3 d = getDeltaMovement();
        if (!isNoGravity()) d = d.add(0, -0.04, 0);
        double ny = getY() + d.y;
        if (d.y < 0 && !PASSABLE.contains(blockPath(BlockPos.containing(getX() + d.x, ny, getZ() + d.z)))) {
            ny = Math.floor(ny) + 1;
            d = new Vec3(d.x * 0.5, 0, d.z * 0.5);
        }
        setPos(getX() + d.x, ny, getZ() + d.z);
        setDeltaMovement(d.scale(0.98));
    }

    /** Fire-resistant items ignore fire; at 0 health the item's onDestroyed runs and the entity goes. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isRemoved()) return false;
        if (item.getItem().isFireResistant() && source.is(DamageTypeTags.IS_FIRE)) return false;
        health = (int) (health - amount);
        if (health <= 0) {
            item.getItem().onDestroyed(this);
            discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Health", health);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        pickupDelay = tag.getInt("PickupDelay");
        if (tag.contains("Health")) health = tag.getInt("Health");
        item = tag.contains("Item") ? ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
    }
}
