// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has obtained.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());
    private final Set<String> obtained = new LinkedHashSet<>();

    /** Sets the criteria this progress tracks, dropping obtained ones no longer among them. */
    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        obtained.retainAll(requirements.names());
    }

    public boolean isDone() { return requirements.test(obtained::contains); }

    /** True when the criterion is one of this advancement's and was not yet obtained. */
    public boolean grantProgress(String criterion) {
        return requirements.names().contains(criterion) && obtained.add(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> out = new ArrayList<>(requirements.names());
        out.removeAll(obtained);
        return out;
    }
    public Iterable<String> getCompletedCriteria() { return new ArrayList<>(obtained); }

    @Override public String toString() { return "AdvancementProgress{done=" + isDone() + ", obtained=" + obtained + "}"; }
}
