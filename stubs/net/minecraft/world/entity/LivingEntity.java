// Stand-in for Minecraft's LivingEntity: attributes, health, hurt/die (posting LivingDeathEvent), sleeping, hands, body/head rotation, pushing.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, Double> attributes = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    protected boolean dead;
    public int deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    @Nullable private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        for (Attribute a : supplier.attributes()) attributes.put(a, supplier.getValue(a));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
            .add(Attributes.MAX_HEALTH)
            .add(Attributes.KNOCKBACK_RESISTANCE)
            .add(Attributes.MOVEMENT_SPEED);
    }

    public double getAttributeValue(Attribute attribute) {
        Double v = attributes.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getDescriptionId());
        return v;
    }

    // ----- health and damage -----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The full amount comes off health in this stub, with no armor, no invulnerability ticks
        // after a hit and no damage events, unlike Minecraft.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (isSleeping()) stopSleeping();
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Posts LivingDeathEvent on the game bus, then marks the entity dead (removed 20 ticks later). */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        // A cancelled event does not stop the death and no loot drops here, unlike NeoForge, where
        // cancelling LivingDeathEvent aborts die.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        dead = true;
        setPose(Pose.DYING);
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ----- sleeping -----
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }
    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    // ----- hands (players use their inventory instead) -----
    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    // ----- rotations -----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }

    // ----- ticking -----
    @Override
    public void tick() {
        yRotO = getYRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        if (isRemoved()) return;
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (!level().isClientSide) {
            serverAiStep();
            pushEntities();
        }
        // Plain movement: apply the motion (pushes, floating) and let it fade.
        Vec3 d = getDeltaMovement();
        if (d.x != 0 || d.y != 0 || d.z != 0) {
            // Motion moves the position directly, with no gravity or block collision, and shrinks
            // to 0.6 each tick, so 0.1 becomes 0.06, then 0.036, until it is zeroed.
            setPos(getX() + d.x, getY() + d.y, getZ() + d.z);
            Vec3 next = d.scale(0.6);
            setDeltaMovement(next.distanceToSqr(Vec3.ZERO) < 1.0E-6 ? Vec3.ZERO : next);
        }
    }

    protected void serverAiStep() {}

    @Override public boolean isPushable() { return isAlive() && !isSleeping(); }

    protected void pushEntities() {
        List<Entity> others = level().getEntities(this, getBoundingBox(), Entity::isPushable);
        for (Entity other : others) doPush(other);
    }

    protected void doPush(Entity other) { other.push(this); }

    // ----- NBT -----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }
}
