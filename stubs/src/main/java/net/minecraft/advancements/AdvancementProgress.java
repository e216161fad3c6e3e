// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> required, done = new HashSet<>();

    public AdvancementProgress(Advancement advancement) { this.required = advancement.m_138325_().keySet(); }
    // Every criterion is required (the stand-in reads no "requirements" groups).
    public boolean m_8193_() { return done.containsAll(required); }
    public boolean m_8196_(String criterion) { return required.contains(criterion) && done.add(criterion); }
}
