// Stand-in for Minecraft's PlayerAdvancements: one player's progress per advancement, awarded by criterion.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        AdvancementProgress p = progress.get(advancement);
        if (p == null) {
            p = new AdvancementProgress();
            progress.put(advancement, p);
        }
        // Holders are equal by id; a reloaded advancement may have new criteria.
        p.update(advancement.value().requirements());
        return p;
    }

    /** Grants one criterion; true when it was newly obtained. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // This sends a literal message to this player only. The game announces to all players,
        // only for displayed advancements with chat announcement on, and also grants the rewards.
        if (!wasDone && p.isDone()) {
            player.sendSystemMessage(Component.literal(
                    player.getScoreboardName() + " has made the advancement [" + advancement.id() + "]"));
        }
        return true;
    }

    /** Host: every advancement this player has progress in. */
    public Map<AdvancementHolder, AdvancementProgress> getProgress() {
        return progress;
    }

    /** Host: the obtained criteria by advancement id. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        progress.forEach((holder, p) -> {
            ListTag criteria = new ListTag();
            p.getCompletedCriteria().forEach(c -> criteria.add(StringTag.valueOf(c)));
            if (!criteria.isEmpty()) tag.put(holder.id().toString(), criteria);
        });
        return tag;
    }

    /** Host: restores saved criteria for the advancements the server knows. */
    public void load(CompoundTag tag) {
        progress.clear();
        for (String key : tag.getAllKeys()) {
            AdvancementHolder holder = player.server.getAdvancements().get(ResourceLocation.parse(key));
            if (holder == null) continue;
            ListTag criteria = tag.getList(key, Tag.TAG_STRING);
            for (int i = 0; i < criteria.size(); i++) {
                getOrStartProgress(holder).grantProgress(criteria.getString(i));
            }
        }
    }
}
