// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    // The live list: the host adds a player here when it logs in.
    public List<ServerPlayer> m_11314_() { return players; }
    // a player's progress stays with the server across its logins (the game keeps it by UUID)
    public PlayerAdvancements m_11296_(ServerPlayer player) {
        PlayerAdvancements a = advancements.computeIfAbsent(player.m_20148_(), k -> new PlayerAdvancements(player));
        a.m_135979_(player);
        return a;
    }
    @Nullable public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
