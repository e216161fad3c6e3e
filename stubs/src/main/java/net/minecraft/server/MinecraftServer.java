// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private int tickCount;

    public int m_129921_() { return tickCount; }
    public PlayerList m_6846_() { return playerList; }
    public Iterable<ServerLevel> m_129785_() { return levels; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public RegistryAccess m_206579_() { return registryAccess; }
    public void addLevel(ServerLevel level) { levels.add(level); }
    // One server tick: the counter, then each level (the host posts ServerTickEvent around it).
    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        for (ServerLevel l : levels) l.tick(hasTime);
    }
}
