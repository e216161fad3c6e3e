// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

// One player's progress, kept in memory.
public class PlayerAdvancements {
    private ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }
    public void m_135979_(ServerPlayer player) { this.player = player; }
    public AdvancementProgress m_135996_(Advancement a) { return progress.computeIfAbsent(a, AdvancementProgress::new); }
    // the game shows a toast when the last criterion is awarded
    public boolean m_135988_(Advancement a, String criterion) {
        boolean awarded = m_135996_(a).m_8196_(criterion);
        if (awarded && m_135996_(a).m_8193_()) player.m_9236_().data.log.add("[server] advancement " + a + " done: toast");
        return awarded;
    }
}
