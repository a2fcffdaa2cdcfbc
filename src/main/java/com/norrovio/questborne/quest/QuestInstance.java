/*
 * Holds one player's state for an accepted quest: rolled target counts, display labels and
 * progress per objective, plus accept time, deadline, start position and dimension, survive anchor
 * and a completed flag. create rolls each target from a seed built from the day, the quest id and
 * a per-player value, formats the labels and derives the deadline. Progress setters update the
 * state, and checkCompleted compares it against the targets and records the result. save and load
 * round-trip everything through NBT, with fallbacks for missing keys. The progress, target and
 * label arrays share one length, the objective count, and index i always refers to objective i.
 */
package com.norrovio.questborne.quest;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class QuestInstance {

    private final ResourceLocation questId;
    private final QuestRarity rarity;           // Rarity for this instance (set at creation time)
    private final int[] progress;
    private final int[] targetCounts;           // Resolved target counts per objective
    private final String[] objectiveLabels;     // Descriptive labels for client display
    private final long acceptedTime;            // Game time when accepted
    private final long deadline;                // Deadline game time (0 = no deadline)
    private BlockPos startPos;                  // Position where quest was accepted
    private String startDimension;              // Dimension where quest was accepted
    private long surviveAnchor;                 // Game time anchor for survive-time objectives
    private boolean completed;

    /**
     * Starts every objective at zero progress; the target and label arrays are kept by reference.
     */
    public QuestInstance(ResourceLocation questId, QuestRarity rarity, int[] targetCounts, String[] objectiveLabels, long acceptedTime, long deadline, BlockPos startPos, String startDimension) {
        this.questId = questId;
        this.rarity = rarity;
        this.targetCounts = targetCounts;
        this.objectiveLabels = objectiveLabels;
        this.progress = new int[targetCounts.length];
        this.acceptedTime = acceptedTime;
        this.deadline = deadline;
        this.startPos = startPos;
        this.startDimension = startDimension;
        this.surviveAnchor = acceptedTime; // Start survive timer immediately on accept
        this.completed = false;
    }

    /**
     * Create a QuestInstance for a player accepting a quest.
     * @param playerSeed Per-player seed component to ensure different targets across players.
     */
    public static QuestInstance create(Quest quest, long acceptedTime, long day, long playerSeed, BlockPos startPos, String startDimension) {
        // Seed combines day, quest ID, and player seed for deterministic but varied rolls
        long seed = day * 31L + quest.getId().hashCode() + playerSeed;
        int[] targets = new int[quest.getObjectives().size()];
        String[] labels = new String[quest.getObjectives().size()];
        for (int i = 0; i < quest.getObjectives().size(); i++) {
            QuestObjective obj = quest.getObjectives().get(i);
            targets[i] = obj.rollCount(seed + i);
            labels[i] = formatObjectiveLabel(obj, targets[i]);
        }
        // Without a time limit the deadline is 0, which hasDeadline treats as no deadline.
        long deadline = quest.hasTimeLimit() ? acceptedTime + quest.getTimeLimitTicks() : 0;
        return new QuestInstance(quest.getId(), quest.getRarity(), targets, labels, acceptedTime, deadline, startPos, startDimension);
    }

    /** Generate a human-readable label for an objective (e.g. "Kill 5 Zombie", "Visit the Nether"). */
    private static String formatObjectiveLabel(QuestObjective obj, int count) {
        // Only the path of the target id is used, so the namespace is dropped:
        // "minecraft:cave_spider" becomes "Cave Spider" and, for KILL with count 5, "Kill 5 Cave
        // Spider".
        String target = obj.getTarget().getPath();
        // Title-case with underscores replaced by spaces, then capitalize words
        String[] parts = target.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // An empty part, as from a double or leading underscore, is skipped.
            if (part.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(" ");
            // Only the first letter of each word is uppercased; the remaining letters are kept as
            // written.
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        String name = sb.toString();
        return switch (obj.getType()) {
            case KILL -> "Kill " + count + " " + name;
            case OBTAIN, OBTAIN_TAG -> "Gather " + count + " " + name;
            case CRAFT -> "Craft " + count + " " + name;
            case BREED -> "Breed " + count + " " + name;
            case TAME -> "Tame " + count + " " + name;
            // The structure and dimension labels leave out the count.
            case VISIT_STRUCTURE -> "Find a " + name;
            case VISIT_DIMENSION -> "Visit the " + name;
            case TRAVEL_DISTANCE -> "Travel " + count + " blocks";
            case REACH_HEIGHT -> "Reach Y-level " + count;
            // Types not listed above get "Name xN", e.g. "Cave Spider x3".
            default -> name + " x" + count;
        };
    }

    /**
     * Used by load, so progress, survive anchor and completion can be restored instead of reset.
     */
    private QuestInstance(ResourceLocation questId, QuestRarity rarity, int[] progress, int[] targetCounts, String[] objectiveLabels, long acceptedTime, long deadline, BlockPos startPos, String startDimension, long surviveAnchor, boolean completed) {
        this.questId = questId;
        this.rarity = rarity;
        this.progress = progress;
        this.targetCounts = targetCounts;
        this.objectiveLabels = objectiveLabels;
        this.acceptedTime = acceptedTime;
        this.deadline = deadline;
        this.startPos = startPos;
        this.startDimension = startDimension;
        this.surviveAnchor = surviveAnchor;
        this.completed = completed;
    }

    public ResourceLocation getQuestId() {
        return questId;
    }

    public QuestRarity getRarity() {
        return rarity;
    }

    public long getAcceptedTime() {
        return acceptedTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public boolean hasDeadline() {
        return deadline > 0;
    }

    public BlockPos getStartPos() {
        return startPos;
    }

    public String getStartDimension() {
        return startDimension;
    }

    /** Returns the game time anchor for survive-time objective accumulation. */
    public long getSurviveAnchor() {
        return surviveAnchor;
    }

    /** Updates the survive anchor time. */
    public void setSurviveAnchor(long time) {
        this.surviveAnchor = time;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getObjectiveCount() {
        return targetCounts.length;
    }

    public boolean isExpired(long currentTime) {
        // With deadline 1000, time 999 is not expired and time 1000 is; a completed instance never
        // reports expired.
        return hasDeadline() && !completed && currentTime >= deadline;
    }

    /** Returns ticks remaining until deadline, or -1 if no deadline, or 0 if expired. */
    public long getTicksRemaining(long currentTime) {
        if (!hasDeadline()) return -1;
        // With deadline 1000: time 400 gives 600, time 1200 gives 0.
        return Math.max(0, deadline - currentTime);
    }

    public String getObjectiveLabel(int objectiveIndex) {
        // Out-of-range indices give the same "Objective" placeholder that load uses for missing
        // labels.
        if (objectiveIndex < 0 || objectiveIndex >= objectiveLabels.length) return "Objective";
        return objectiveLabels[objectiveIndex];
    }

    public int getTargetCount(int objectiveIndex) {
        // An out-of-range index reports a target of 1.
        if (objectiveIndex < 0 || objectiveIndex >= targetCounts.length) return 1;
        return targetCounts[objectiveIndex];
    }

    public int getProgress(int objectiveIndex) {
        if (objectiveIndex < 0 || objectiveIndex >= progress.length) return 0;
        return progress[objectiveIndex];
    }

    public void incrementProgress(int objectiveIndex) {
        if (objectiveIndex >= 0 && objectiveIndex < progress.length) {
            // Progress has no upper cap and may pass the target; out-of-range indices are ignored.
            progress[objectiveIndex]++;
        }
    }

    public void setProgress(int objectiveIndex, int value) {
        if (objectiveIndex >= 0 && objectiveIndex < progress.length) {
            progress[objectiveIndex] = value;
        }
    }

    public boolean checkCompleted(Quest quest) {
        // Completion is recomputed on every call and can flip back to false; with no objectives
        // the loop is skipped and the instance counts as completed.
        for (int i = 0; i < targetCounts.length; i++) {
            if (getProgress(i) < targetCounts[i]) {
                completed = false;
                return false;
            }
        }
        completed = true;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("QuestId", questId.toString());
        tag.putString("Rarity", rarity.getId());
        tag.putLong("AcceptedTime", acceptedTime);
        tag.putLong("Deadline", deadline);
        tag.putBoolean("Completed", completed);
        tag.putLong("SurviveAnchor", surviveAnchor);
        // Position and dimension keys are written only when set, and load treats their absence as
        // null.
        if (startPos != null) {
            tag.putInt("StartX", startPos.getX());
            tag.putInt("StartY", startPos.getY());
            tag.putInt("StartZ", startPos.getZ());
        }
        if (startDimension != null) {
            tag.putString("StartDim", startDimension);
        }

        // Save resolved target counts
        tag.putIntArray("TargetCounts", targetCounts);

        // Save objective labels
        ListTag labelList = new ListTag();
        for (String label : objectiveLabels) {
            labelList.add(StringTag.valueOf(label));
        }
        tag.put("ObjectiveLabels", labelList);

        // Save progress
        ListTag progressList = new ListTag();
        // Progress is saved as a list of compounds holding "Value", whereas targets use an int
        // array; load reads each in the matching shape.
        for (int p : progress) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Value", p);
            progressList.add(entry);
        }
        tag.put("Progress", progressList);

        return tag;
    }

    public static QuestInstance load(CompoundTag tag) {
        ResourceLocation questId = ResourceLocation.parse(tag.getString("QuestId"));
        QuestRarity rarity = tag.contains("Rarity")
                ? QuestRarity.fromId(tag.getString("Rarity"))
                : QuestRarity.COMMON; // Fallback for saves without a rarity
        long acceptedTime = tag.getLong("AcceptedTime");
        long deadline = tag.getLong("Deadline");
        boolean completed = tag.getBoolean("Completed");
        // Restore survive anchor (fallback: anchor at accept time for saves without it)
        long surviveAnchor = tag.contains("SurviveAnchor") ? tag.getLong("SurviveAnchor") : acceptedTime;

        BlockPos startPos = null;
        // Only StartX is checked; a missing StartY or StartZ reads as 0.
        if (tag.contains("StartX")) {
            startPos = new BlockPos(tag.getInt("StartX"), tag.getInt("StartY"), tag.getInt("StartZ"));
        }
        String startDimension = tag.contains("StartDim") ? tag.getString("StartDim") : null;

        // Load resolved target counts (expect int array — matches save format)
        int[] targetCounts = tag.contains("TargetCounts")
                ? tag.getIntArray("TargetCounts")
                : new int[]{1};

        // Load objective labels
        String[] labels = new String[targetCounts.length];
        if (tag.contains("ObjectiveLabels")) {
            ListTag labelList = tag.getList("ObjectiveLabels", Tag.TAG_STRING);
            for (int i = 0; i < Math.min(labelList.size(), labels.length); i++) {
                labels[i] = labelList.getString(i);
            }
        }
        // Fill any missing labels with a fallback
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null) labels[i] = "Objective";
        }

        // Load progress
        ListTag progressList = tag.getList("Progress", Tag.TAG_COMPOUND);
        int[] progress = new int[targetCounts.length];
        for (int i = 0; i < Math.min(progressList.size(), targetCounts.length); i++) {
            progress[i] = progressList.getCompound(i).getInt("Value");
        }

        // The completed flag is restored as saved, not recomputed from progress.
        return new QuestInstance(questId, rarity, progress, targetCounts, labels, acceptedTime, deadline, startPos, startDimension, surviveAnchor, completed);
    }
}
