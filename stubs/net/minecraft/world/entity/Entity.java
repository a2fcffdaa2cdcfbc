// Stand-in for Minecraft's Entity: ids, UUID, position, rotations, level, synched data, pose, names, removal, NBT, attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    private Pose pose = Pose.STANDING;
    /** Host: the pose as the server last sent it to the client; null until the first send. */
    @Nullable private Pose sentPose;
    /** Host: true while client code runs; it sees each entity's pose as last sent. */
    public static boolean clientView;
    @Nullable private Component customName;
    private boolean customNameVisible, noGravity, invisible, shiftKeyDown, invulnerable;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    /** Host: NeoForge data attachments of this entity (players copy/save them). */
    public final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /** Host: moves the entity to another level (dimension change). */
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return DAMAGE_SOURCES; }

    // ----- position and rotation -----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getBbHeight() * 0.85; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
    }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Width and height come from the type alone; in the game they follow the pose, so a crouching
     * or swimming player is shorter.
     */
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    // ----- state -----
    public Pose getPose() { return clientView && sentPose != null ? sentPose : pose; }
    /** Host: the entity's data goes out to the client, as at the end of a server tick. */
    public void sendPose() { sentPose = pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    /**
     * The game has further cases left out here: a creative player's damage gets through
     * invulnerability, and fire-immune types ignore fire damage.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isPushable() { return false; }
    /**
     * Looks only at the block id at the feet; the game tests the fluid touching the bounding box,
     * so waterlogged blocks count there.
     */
    public boolean isInWater() { return blockPath(blockPosition()).equals("water"); }
    public boolean isInLava() { return blockPath(blockPosition()).equals("lava"); }
    /** Host: the id path of the block at a position, e.g. "water" or "fire". */
    protected String blockPath(BlockPos pos) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return key == null ? "" : key.getPath();
    }
    /** Pushes this entity and the pusher apart, each only when pushable. */
    public void push(Entity pusher) {
        // A fixed 0.05 push along the unit direction, e.g. offsets 3 and 4 give 0.03 and 0.04; the
        // game scales it by the larger offset and skips riders of one vehicle.
        double dx = x - pusher.x, dz = z - pusher.z, len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.01) return;
        dx = dx / len * 0.05;
        dz = dz / len * 0.05;
        if (isPushable()) push(dx, 0, dz);
        if (pusher.isPushable()) pusher.push(-dx, 0, -dz);
    }
    public void push(double dx, double dy, double dz) { deltaMovement = deltaMovement.add(dx, dy, dz); }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    /** Plain entities take no damage; LivingEntity and ItemEntity override. */
    public boolean hurt(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ----- names -----
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }

    // ----- riding -----
    public boolean startRiding(Entity entity, boolean force) {
        // Only records the vehicle; the game also asks whether riding is allowed and adds this
        // entity to the vehicle's passenger list.
        if (entity == this || entity == vehicle) return false;
        vehicle = entity;
        return true;
    }
    public void stopRiding() { vehicle = null; }
    public boolean isPassenger() { return vehicle != null; }

    // ----- removal -----
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Dismounts on every reason; the game does so only for destroying reasons (killed,
        // discarded) and also dismounts this entity's passengers.
        stopRiding();
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    /** /kill: removes a plain entity; living ones take genericKill damage. */
    public void kill() { remove(RemovalReason.KILLED); }

    // ----- ticking -----
    /** One game tick; the level calls this once per tick (it counts tickCount). */
    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else setPos(vehicle.x, vehicle.y, vehicle.z);
        }
        if (y < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, blockPosition(), sound, getSoundSource(), volume, pitch);
    }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    // ----- NBT -----
    /** Host: saves with the type id, false when removed (as the game's save). */
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Keys differ from the game's, which writes Pos and Rotation as lists, the custom name as
        // JSON text and no pose.
        tag.putDouble("PosX", x);
        tag.putDouble("PosY", y);
        tag.putDouble("PosZ", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", customName.getString());
        tag.putBoolean("CustomNameVisible", customNameVisible);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putString("Pose", pose.name());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("PosX")) setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        if (tag.contains("YRot")) moveTo(x, y, z, tag.getFloat("YRot"), tag.getFloat("XRot"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("Pose")) pose = Pose.valueOf(tag.getString("Pose"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    // ----- data attachments -----
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f, y=%.2f, z=%.2f]", x, y, z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean shouldSave() { return save; }
    }
}
