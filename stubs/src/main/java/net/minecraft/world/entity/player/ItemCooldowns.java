// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();   // item -> {start tick, end tick}
    private int tickCount;

    public boolean m_41519_(Item item) { return m_41521_(item, 0.0F) > 0.0F; }

    public float m_41521_(Item item, float pt) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float left = c[1] - (tickCount + pt);
        return Math.max(0.0F, Math.min(1.0F, left / (c[1] - c[0])));
    }

    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[]{tickCount, tickCount + ticks}); }

    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        cooldowns.forEach((item, c) -> sb.append(sb.length() == 0 ? "" : ", ").append(item).append("=").append(c[1] - tickCount));
        return "{" + sb + "}";
    }
}
