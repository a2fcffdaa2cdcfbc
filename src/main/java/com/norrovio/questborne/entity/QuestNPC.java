/*
 * A persistent pathfinding NPC that keeps its type, name, hire and ownership state, furniture
 * flags, wander radius and look in synced entity data, so clients see the same values the server
 * sets. The home, bed and workstation positions and the current conversation partner are plain
 * fields. On the server, each tick keeps the NPC facing a talking player. Once a second it walks
 * it back toward its bed or home when it strays too far, and every 100 ticks it rescans nearby
 * blocks for a bed and its type's workstation. Right-clicks open dialogue, pack a hired NPC into
 * an item, or refuse a private one. Death either releases the owner's hire lock or schedules a
 * respawn, and NBT save and load round-trip the same fields.
 */
package com.norrovio.questborne.entity;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.capability.HireLockReleaseData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.goal.SleepInBedGoal;
import com.norrovio.questborne.entity.goal.WorkAtStationGoal;
import com.norrovio.questborne.network.OpenDialoguePacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.network.SyncQuestDataPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The QuestNPC entity - a persistent immersive NPC that assists players with quests.
 */
public class QuestNPC extends PathfinderMob {

    // Data accessors
    private static final EntityDataAccessor<String> NPC_TYPE = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> NPC_NAME = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> HIRED = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HAPPY = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HAS_BED = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HAS_WORKSTATION = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> WANDER_RADIUS_DATA = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHOW_NAME = 
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> GENDER =
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> SKIN_VARIANT =
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<java.util.Optional<java.util.UUID>> OWNER_UUID =
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> ALLOW_OTHERS =
        SynchedEntityData.defineId(QuestNPC.class, EntityDataSerializers.BOOLEAN);

    // Home position
    private BlockPos homePos;
    private BlockPos bedPos;        // Scanned bed position
    private BlockPos workstationPos; // Scanned workstation position

    // Track who this NPC is talking to (server-side only)
    private java.util.UUID talkingToUUID;
    
    // Scan radius for finding furniture
    private static final int SCAN_RADIUS = 10;

    /** Don't check for noticed furniture more than every 5 seconds */
    private static final int SCAN_INTERVAL = 100;
    /**
     * Kept so wakeUp can reach the sleep goal; it stays null until registerGoals has run.
     */
    private SleepInBedGoal sleepGoal;
    
    public QuestNPC(EntityType<? extends QuestNPC> entityType, Level level) {
        super(entityType, level);
        this.setPersistenceRequired(); // Never despawn
    }
    
    /**
     * Create the attribute supplier for this entity.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Vanilla scales knockback by one minus the resistance, so 0.5 gives this NPC
        // half-strength knockback.
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 40.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.25D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D);
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults apply until initializeNPC or readAdditionalSaveData replaces them: a
        // HUNTER with no name, unhired, unowned, a wander radius of 8, and the name shown.
        builder.define(NPC_TYPE, NPCType.HUNTER.getId());
        builder.define(NPC_NAME, "");
        builder.define(HIRED, false);
        builder.define(HAPPY, false);
        builder.define(HAS_BED, false);
        builder.define(HAS_WORKSTATION, false);
        builder.define(WANDER_RADIUS_DATA, 8);
        builder.define(SHOW_NAME, true);
        builder.define(GENDER, "male");
        builder.define(SKIN_VARIANT, 0);
        builder.define(OWNER_UUID, java.util.Optional.empty());
        builder.define(ALLOW_OTHERS, true);
    }
    
    @Override
    protected void registerGoals() {
        // Lower numbers win, so floating beats sleeping and sleeping beats working, strolling and
        // looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.sleepGoal = new SleepInBedGoal(this);
        this.goalSelector.addGoal(1, sleepGoal);
        // Look at players when they're nearby
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // The work, stroll and look-around goals are wrapped so none of them can start while
        // isTalking() is true, which keeps the NPC still during a dialogue.
        this.goalSelector.addGoal(3, new WorkAtStationGoal(this) {
            @Override
            public boolean canUse() {
                if (QuestNPC.this.isTalking()) {
                    return false;
                }
                return super.canUse();
            }
        });
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.6D, 0.001F) {
            @Override
            public boolean canUse() {
                if (QuestNPC.this.isTalking()) {
                    return false;
                }
                // Hired NPCs only roam on explicit request (wander radius > 0)
                if (QuestNPC.this.isHired() && QuestNPC.this.getWanderRadius() == 0) {
                    return false;
                }
                return super.canUse();
            }
        });
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this) {
            @Override
            public boolean canUse() {
                if (QuestNPC.this.isTalking()) {
                    return false;
                }
                return super.canUse();
            }
        });
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // Everything below is server-only; isTalking() also returns false anywhere but a
        // ServerLevel.
        if (level().isClientSide) return;

        // Stay with the talking player; end the talk once they are gone
        // or walk too far away.
        if (isTalking()) {
            // The player is looked up again to get the object to face and measure; a partner more
            // than 8 blocks away, or no longer found online, ends the conversation.
            net.minecraft.server.level.ServerPlayer talkingPlayer = ((net.minecraft.server.level.ServerLevel) level())
                .getServer().getPlayerList().getPlayer(talkingToUUID);
            if (talkingPlayer != null) {
                // Cancelling any path in progress every tick holds the NPC in place while the
                // dialogue is open.
                getNavigation().stop();
                getLookControl().setLookAt(talkingPlayer, 30.0F, 30.0F);
                if (talkingPlayer.distanceTo(this) > 8.0D) {
                    stopTalking();
                }
            } else {
                stopTalking();
            }
        }
        
        // Soft leash: walk back to the anchor when too far away, checked once a second.
        if (this.tickCount % 20 == 0) {
            // A hired NPC with a known bed is leashed to the bed; otherwise it is leashed to home,
            // and with neither nothing happens.
            BlockPos anchor = (isHired() && bedPos != null) ? bedPos : homePos;
            if (anchor != null) {
                // Squared distances avoid a square root; with a radius of 8 the NPC is sent back
                // once distSq exceeds 64, e.g. 9 blocks away gives 81.
                double distSq = this.blockPosition().distSqr(anchor);
                // A radius of 0 or less fails the maxDist > 0 test, so "stay put" also turns the
                // leash off for a hired NPC.
                int maxDist = isHired() ? getWanderRadius() : QuestborneConfig.NPC_WANDER_RADIUS.get();
                if (maxDist > 0 && distSq > (double) maxDist * maxDist) {
                    getNavigation().moveTo(anchor.getX() + 0.5D, anchor.getY(),
                        anchor.getZ() + 0.5D, 0.8D);
                }
            }
        }

        // Periodically rescan for furniture
        if (this.tickCount % SCAN_INTERVAL == 0) {
            // The scan covers about four thousand blocks, so it runs only when tickCount is a
            // multiple of SCAN_INTERVAL.
            scanForFurniture();
        }
    }
    
    /**
     * Scan for nearby bed and workstation blocks.
     */
    private void scanForFurniture() {
        // An NPC without a home scans around wherever it currently stands.
        BlockPos center = homePos != null ? homePos : this.blockPosition();
        Level level = level();
        
        // Safety check: Don't scan if corners are not loaded
        if (!level.hasChunkAt(center.offset(-SCAN_RADIUS, 0, -SCAN_RADIUS)) ||
            !level.hasChunkAt(center.offset(SCAN_RADIUS, 0, SCAN_RADIUS)) ||
            !level.hasChunkAt(center.offset(-SCAN_RADIUS, 0, SCAN_RADIUS)) ||
            !level.hasChunkAt(center.offset(SCAN_RADIUS, 0, -SCAN_RADIUS))) {
            // When any corner chunk is unloaded, the previous flags and positions are left as they
            // were, not cleared.
            return;
        }

        // The workstation block comes from the NPC's type, so a type change takes effect at the
        // next scan.
        NPCType type = getNPCType();
        
        boolean foundBed = false;
        boolean foundWorkstation = false;
        BlockPos nearestBed = null;
        BlockPos nearestWorkstation = null;
        double nearestBedDist = Double.MAX_VALUE;
        double nearestWorkstationDist = Double.MAX_VALUE;
        
        // The box spans 21 x 9 x 21 blocks: 10 blocks out horizontally and 4 vertically from the
        // center.
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-SCAN_RADIUS, -4, -SCAN_RADIUS),
                center.offset(SCAN_RADIUS, 4, SCAN_RADIUS))) {
            
            // Optimization: Skip checking state if we already found the closest possible bed/station
            double distSq = pos.distSqr(center);
            // Once both kinds are found, a block no closer than either current best cannot improve
            // anything, so its block state is never read.
            if (foundBed && foundWorkstation && distSq >= nearestBedDist && distSq >= nearestWorkstationDist) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            
            // Check for bed
            if (!foundBed || distSq < nearestBedDist) {
                // The strict "<" keeps the first of two equally distant beds in iteration order.
                if (state.getBlock() instanceof BedBlock) {
                    foundBed = true;
                    nearestBedDist = distSq;
                    // betweenClosed hands out one reused mutable position, so a copy must be kept
                    // or the stored value would change as the loop moves on.
                    nearestBed = pos.immutable();
                }
            }
            
            // Check for workstation
            if (!foundWorkstation || distSq < nearestWorkstationDist) {
                if (state.getBlock() == type.getWorkstation()) {
                    foundWorkstation = true;
                    nearestWorkstationDist = distSq;
                    nearestWorkstation = pos.immutable();
                }
            }
        }
        
        // Update state
        entityData.set(HAS_BED, foundBed);
        // When nothing is found, the flag is false and the matching position becomes null. The
        // happy flag is set below and is true only when both a bed and a workstation were found.
        entityData.set(HAS_WORKSTATION, foundWorkstation);
        this.bedPos = nearestBed;
        this.workstationPos = nearestWorkstation;
        
        // Check happiness
        entityData.set(HAPPY, foundBed && foundWorkstation);
    }
    
    // ===== Getters and Setters =====
    
    public void setNPCType(NPCType type) {
        // Only the type's id string is synced; getNPCType maps it back through NPCType.fromId.
        entityData.set(NPC_TYPE, type.getId());
    }
    
    public NPCType getNPCType() {
        return NPCType.fromId(entityData.get(NPC_TYPE));
    }
    
    public void setNPCName(String name) {
        entityData.set(NPC_NAME, name);
        // The title is built from the type current at this call, so setNPCType must come first; a
        // later type change does not update the displayed title.
        setCustomName(Component.translatable(
            "questborne.ui.npc_title", name, getNPCType().getDisplayName()));
    }
    
    public String getNPCName() {
        return entityData.get(NPC_NAME);
    }
    
    public void setHomePos(BlockPos pos) {
        // Home is a plain field, not synced data, so clients never receive it; it persists only
        // through NBT.
        this.homePos = pos;
    }
    
    public BlockPos getHomePos() {
        return homePos;
    }
    
    public boolean isHired() {
        return entityData.get(HIRED);
    }
    
    public void setHired(boolean hired) {
        entityData.set(HIRED, hired);
    }
    
    public boolean isHappy() {
        return entityData.get(HAPPY);
    }
    
    // ===== Wander radius =====

    /**
     * Max blocks away from the anchor (bed, else home) a hired NPC may wander.
     * 0 = stay put.
     */
    public int getWanderRadius() {
        return entityData.get(WANDER_RADIUS_DATA);
    }

    public void setWanderRadius(int radius) {
        // No clamping is done. A negative radius disables the leash like 0 does, but the stroll
        // goal treats only exactly 0 as stay put.
        entityData.set(WANDER_RADIUS_DATA, radius);
    }

    // Translation keys for the labels of WANDER_PRESETS, in the same order.
    public static final int[] WANDER_PRESETS = {0, 4, 8, 16, 32};

    /**
     * Both arrays hold five entries, so an index valid for one is valid for the other; preset 0 is
     * the value that stops a hired NPC from strolling and disables its leash.
     */
    public static final String[] WANDER_LABEL_KEYS = {
        "questborne.ui.wander.stay_put", "questborne.ui.wander.close",
        "questborne.ui.wander.normal", "questborne.ui.wander.far", "questborne.ui.wander.roam"
    };
    
    public boolean hasBed() {
        return entityData.get(HAS_BED);
    }
    
    public boolean hasWorkstation() {
        return entityData.get(HAS_WORKSTATION);
    }
    
    public BlockPos getBedPos() {
        // Null until a scan finds a bed or one is loaded from NBT.
        return bedPos;
    }
    
    public BlockPos getWorkstationPos() {
        // Null until a scan finds this type's workstation or one is loaded from NBT.
        return workstationPos;
    }
    
    public boolean isShowName() {
        return entityData.get(SHOW_NAME);
    }
    
    public void setShowName(boolean showName) {
        entityData.set(SHOW_NAME, showName);
    }
    
    /**
     * Overriding this makes the synced SHOW_NAME flag, not vanilla's own custom-name-visible
     * setting, decide whether the title renders.
     */
    @Override
    public boolean isCustomNameVisible() {
        // Follow our own show-name flag
        return entityData.get(SHOW_NAME);
    }

    /**
     * Stand a sleeping NPC back up.
     */
    public void wakeUp() {
        // Stops the sleep goal first, then forces a standing pose and gravity back on whether or
        // not the goal was active.
        if (sleepGoal != null) {
            sleepGoal.wakeUp();
        }
        this.setPose(net.minecraft.world.entity.Pose.STANDING);
        this.setNoGravity(false);
    }

    /** "male" or "female" */
    public String getGender() {
        return entityData.get(GENDER);
    }

    public void setGender(String gender) {
        entityData.set(GENDER, gender);
    }

    public boolean isMale() {
        // Any stored value other than exactly "male" counts as not male.
        return "male".equals(getGender());
    }

    /** Skin index, never negative */
    public int getSkinVariant() {
        return entityData.get(SKIN_VARIANT);
    }

    public void setSkinVariant(int variant) {
        // Negative input is stored as 0, e.g. -3 becomes 0.
        entityData.set(SKIN_VARIANT, Math.max(variant, 0));
    }

    // ===== Ownership / access =====

    public java.util.Optional<java.util.UUID> getOwnerUUID() {
        return entityData.get(OWNER_UUID);
    }

    public void setOwnerUUID(java.util.UUID uuid) {
        // Passing null clears the owner.
        entityData.set(OWNER_UUID, java.util.Optional.ofNullable(uuid));
    }

    public boolean isOwnedBy(Player player) {
        // An NPC without an owner is owned by nobody, so this returns false.
        return getOwnerUUID().map(id -> id.equals(player.getUUID())).orElse(false);
    }

    public boolean allowsOtherPlayers() {
        return entityData.get(ALLOW_OTHERS);
    }

    public void setAllowOtherPlayers(boolean allow) {
        entityData.set(ALLOW_OTHERS, allow);
    }
    
    /**
     * Check if this NPC is currently talking to someone.
     */
    public boolean isTalking() {
        // True only on the server with the partner online and not removed; on a client it is
        // always false.
        return talkingToUUID != null && level() instanceof net.minecraft.server.level.ServerLevel sl
            && sl.getServer().getPlayerList().getPlayer(talkingToUUID) != null
            && !sl.getServer().getPlayerList().getPlayer(talkingToUUID).isRemoved();
    }
    
    /**
     * Set the player this NPC is currently talking to.
     */
    public void setTalkingTo(Player player) {
        // Passing null clears the conversation, like stopTalking.
        this.talkingToUUID = player != null ? player.getUUID() : null;
    }
    
    /**
     * Check if this NPC is talking to a specific player.
     */
    public boolean isTalkingTo(Player player) {
        // Compares only UUIDs, so it stays true for a player who has logged off until tick clears
        // the partner.
        return talkingToUUID != null && talkingToUUID.equals(player.getUUID());
    }
    
    /**
     * Clear the talking state.
     */
    public void stopTalking() {
        this.talkingToUUID = null;
    }
        
    /**
     * Initialize this NPC with a type and home position.
     */
    public void initializeNPC(NPCType type, BlockPos home, long seed) {
        // The type is set before the name, because setNPCName builds the title from the type's
        // display name.
        setNPCType(type);
        setHomePos(home);

        // Gender, skin and name come from different bits of the seed
        boolean male = Math.abs(seed) % 2 == 0;
        // Example with seed 7: |7| % 2 = 1, so female; 7 / 2 = 3, so the skin is 3 %
        // getSkinVariants(), which is 3 if the type has 4 skins; 7 >>> 2 = 1 seeds the name.
        setGender(male ? "male" : "female");
        setSkinVariant((int) (Math.abs(seed / 2) % type.getSkinVariants()));
        setNPCName(type.getRandomName(seed >>> 2, male));
    }
    
    // ===== Interaction =====

    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Only the main hand on the server does anything, so one right-click is handled once.
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND && !level().isClientSide) {
            net.minecraft.server.level.ServerPlayer serverPlayer = (net.minecraft.server.level.ServerPlayer) player;

            // A sleeping NPC is woken before any other outcome, even one that is refused.
            if (getPose() == net.minecraft.world.entity.Pose.SLEEPING) {
                wakeUp();
            }

            // Shift + right click: pack this hired NPC into a collectible item
            if (player.isShiftKeyDown() && isHired()) {
                // Only the owner can collect; an unowned hired NPC can never be collected, since
                // isOwnedBy is false for it.
                if (!isOwnedBy(player)) {
                    return net.minecraft.world.InteractionResult.FAIL; // Not yours to collect
                }
                net.minecraft.world.item.ItemStack hiredItem =
                    com.norrovio.questborne.shop.HiredNPCItem.createForNPC(this, getOwnerUUID().orElse(null));
                // The entity is discarded only after the item actually entered the inventory, so a
                // full inventory leaves the NPC in the world.
                if (serverPlayer.getInventory().add(hiredItem)) {
                    this.discard(); // The item now holds the NPC data
                    return net.minecraft.world.InteractionResult.SUCCESS;
                }
                return net.minecraft.world.InteractionResult.FAIL; // Inventory full
            }

            // Private NPC that isn't yours: explain instead of opening the dialogue
            if (isHired() && !allowsOtherPlayers() && !isOwnedBy(player)) {
                // The owner's current name is shown when they are online; otherwise the literal
                // fallback text is used.
                String ownerName = getOwnerUUID()
                    .map(id -> {
                        net.minecraft.server.level.ServerPlayer owner =
                            serverPlayer.server.getPlayerList().getPlayer(id);
                        return owner != null ? owner.getName().getString() : "their owner";
                    })
                    .orElse("their owner");
                serverPlayer.sendSystemMessage(
                    Component.translatable("questborne.ui.npc_private",
                        getNPCName(), ownerName));
                // SUCCESS marks the click handled even though no dialogue opens.
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            // Set this NPC as talking to this player
            this.setTalkingTo(player);
            
            // Open dialogue UI
            QuestborneNetwork.sendToPlayer(
                serverPlayer,
                OpenDialoguePacket.create(getId(), getNPCType(), getNPCName(), serverPlayer)
            );
            
            // Sync quest data
            SyncQuestDataPacket.syncToPlayer(serverPlayer);
            
            // By this point the NPC is talking to this player, the dialogue packet has been sent,
            // and the player's quest data has been synced.
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        
        // Reached for the off hand or on the client; sidedSuccess gives SUCCESS on the client and
        // CONSUME on the server.
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }
    
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        // Both branches need the ServerLevel for player lookup and saved data, so they run
        // server-side only.
        if (!level().isClientSide && level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            if (isHired()) {
                // Hired NPC dying - release the hire lock so player can hire again.
                // For offline owners the release is queued instead.
                getOwnerUUID().ifPresent(ownerId -> {
                    // An online owner loses this type from their hired set right away and is
                    // resynced; an offline owner's release is queued by owner and type id in level
                    // data.
                    net.minecraft.server.level.ServerPlayer owner =
                        serverLevel.getServer().getPlayerList().getPlayer(ownerId);
                    if (owner != null) {
                        PlayerQuestDataProvider.get(owner).ifPresent(data -> {
                            data.removeHiredType(getNPCType().getId());
                            SyncQuestDataPacket.syncToPlayer(owner);
                        });
                    } else {
                        HireLockReleaseData.get(serverLevel)
                            .schedulePendingRelease(ownerId, getNPCType().getId());
                    }
                });
                // Logged for every hired death, including one with no owner, where nothing was
                // released.
                Questborne.LOGGER.info("Hired NPC '{}' removed, releasing hire lock", getNPCName());
            } else if (homePos != null) {
                // World NPC dying - schedule respawn at home position
                long respawnTime = serverLevel.getGameTime() + QuestborneConfig.NPC_RESPAWN_TICKS.get();
                // Example: at game time 12000 with a configured delay of 6000 ticks, the respawn
                // is due at tick 18000. An unhired NPC without a home gets no respawn.
                NPCRespawnData.get(serverLevel).scheduleRespawn(
                    getNPCType(), getNPCName(), getGender(), getSkinVariant(), homePos, respawnTime
                );
                Questborne.LOGGER.info("NPC '{}' died, scheduled respawn at tick {}", 
                    getNPCName(), respawnTime);
            }
        }
        // Called last, so the release or respawn bookkeeping is done before vanilla death
        // handling.
        super.die(source);
    }
    
    /**
     * Prevent NPCs from being attacked unless config allows.
     */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Damage that bypasses invulnerability always applies
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Damage types such as the void or kill commands apply even to hired or invulnerable
            // NPCs.
            return super.hurt(source, amount);
        }
        
        // Hired NPCs take no other damage
        if (isHired()) {
            // A hired NPC takes no other damage, whatever the config says.
            return false;
        }
        
        // Not hired but invulnerable mode is on
        if (QuestborneConfig.NPC_INVULNERABLE.get()) {
            // When the config makes unhired NPCs invulnerable, all remaining damage is refused.
            return false;
        }
        
        // Otherwise only players can hurt the NPC
        if (source.getEntity() instanceof Player) {
            // Only a player as the damage's source entity gets through; a player's projectile
            // qualifies when it reports the player as its source entity.
            return super.hurt(source, amount);
        }
        
        // Mobs and environmental sources such as falls or fire without a player source do nothing.
        return false;
    }
    
    /**
     * Prevent hired NPCs from riding anything.
     */
    @Override
    public boolean startRiding(Entity entity, boolean force) {
        // Hired NPCs refuse any mount, even when force is set.
        if (isHired()) {
            return false;
        }
        return super.startRiding(entity, force);
    }
    
    @Override
    public boolean canBeLeashed() {
        // Returning false also keeps leads from being attached to unhired NPCs.
        return false; // NPCs cannot be leashed
    }

    /**
     * Hired NPCs can't be pushed.
     */
    @Override
    public boolean isPushable() {
        // Not pushable while hired, so collisions cannot move a hired NPC off its spot.
        if (isHired()) {
            return false; // Hired NPCs are anchored in place
        }
        return super.isPushable();
    }

    /**
     * Hired NPCs don't push other entities.
     */
    @Override
    protected void pushEntities() {
        // Skipping the push step means a hired NPC also never shoves other entities.
        if (isHired()) {
            return; // Hired NPCs don't push anything
        }
        super.pushEntities();
    }

    /**
     * A hired NPC ignores fishing hooks not cast by its owner.
     */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        // True tells vanilla to ignore the hit, so a hired NPC ignores hooks from other players or
        // non-players, while its owner's hook falls through to the default handling.
        if (isHired() && attacker instanceof net.minecraft.world.entity.projectile.FishingHook hook
                && !(hook.getOwner() instanceof Player caster && isOwnedBy(caster))) {
            return true;
        }
        return super.skipAttackInteraction(attacker);
    }

    @Override
    public boolean removeWhenFarAway(double distToNearestPlayer) {
        // Together with setPersistenceRequired, this keeps the NPC loaded regardless of player
        // distance.
        return false; // Never despawn
    }
    
    // ===== NBT Serialization =====
    
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The saved keys match the ones readAdditionalSaveData checks.
        super.addAdditionalSaveData(tag);
        
        tag.putString("NPCType", getNPCType().getId());
        tag.putString("NPCName", getNPCName());
        tag.putString("Gender", getGender());
        tag.putInt("SkinVariant", getSkinVariant());
        tag.putBoolean("Hired", isHired());
        tag.putInt("WanderRadius", getWanderRadius());
        tag.putBoolean("ShowName", isShowName());
        tag.putBoolean("AllowOthers", allowsOtherPlayers());
        // With no owner the key is omitted, so loading leaves the owner empty.
        getOwnerUUID().ifPresent(uuid -> tag.putUUID("OwnerUUID", uuid));
        
        // Each position is written as three ints and skipped when null, so loading restores null
        // for any position never set.
        if (homePos != null) {
            tag.putInt("HomeX", homePos.getX());
            tag.putInt("HomeY", homePos.getY());
            tag.putInt("HomeZ", homePos.getZ());
        }
        
        if (bedPos != null) {
            tag.putInt("BedX", bedPos.getX());
            tag.putInt("BedY", bedPos.getY());
            tag.putInt("BedZ", bedPos.getZ());
        }
        
        if (workstationPos != null) {
            tag.putInt("StationX", workstationPos.getX());
            tag.putInt("StationY", workstationPos.getY());
            tag.putInt("StationZ", workstationPos.getZ());
        }
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Each field is restored only when its key exists, so older saves keep the defaults for
        // anything missing.
        super.readAdditionalSaveData(tag);
        
        // The type is read before the name so the rebuilt title uses the saved type.
        if (tag.contains("NPCType")) {
            setNPCType(NPCType.fromId(tag.getString("NPCType")));
        }
        
        if (tag.contains("NPCName")) {
            setNPCName(tag.getString("NPCName"));
        }
        
        if (tag.contains("Gender")) setGender(tag.getString("Gender"));
        if (tag.contains("SkinVariant")) setSkinVariant(tag.getInt("SkinVariant"));
        
        if (tag.contains("Hired")) {
            setHired(tag.getBoolean("Hired"));
        }
        if (tag.contains("WanderRadius")) {
            setWanderRadius(tag.getInt("WanderRadius"));
        }
        if (tag.contains("ShowName")) {
            setShowName(tag.getBoolean("ShowName"));
        }
        if (tag.contains("AllowOthers")) {
            setAllowOtherPlayers(tag.getBoolean("AllowOthers"));
        }
        // hasUUID is used because a UUID is stored as an int array, not a plain key value.
        if (tag.hasUUID("OwnerUUID")) {
            setOwnerUUID(tag.getUUID("OwnerUUID"));
        }
        
        // Only the X key is checked; Y and Z are assumed to have been written alongside it.
        if (tag.contains("HomeX")) {
            homePos = new BlockPos(
                tag.getInt("HomeX"),
                tag.getInt("HomeY"),
                tag.getInt("HomeZ")
            );
        }
        
        // A loaded bed or workstation position stands until the next furniture scan overwrites it.
        if (tag.contains("BedX")) {
            bedPos = new BlockPos(tag.getInt("BedX"), tag.getInt("BedY"), tag.getInt("BedZ"));
        }
        
        if (tag.contains("StationX")) {
            workstationPos = new BlockPos(tag.getInt("StationX"), tag.getInt("StationY"), tag.getInt("StationZ"));
        }
    }
}
