// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    // A new, empty world registered with its server.
    public ServerLevel(MinecraftServer server) {
        super(null, false);
        this.server = server;
        data.registryAccess = server.m_206579_();
        server.addLevel(this);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public void tick(BooleanSupplier hasTime) { tickWorld(); }

    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : data.entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    // Recorded in data.log and spawned in the client mirror as the client would (count 0: one
    // particle moving along d*speed; else count particles spread by d, moving randomly by speed).
    // Returns how many players of this level are close enough to see them.
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record("particles %s x%d at %.2f %.2f %.2f spread %.2f %.2f %.2f speed %.2f", options.m_5942_(), count, x, y, z, dx, dy, dz, speed);
        Level c = data.client;
        if (c != null && count == 0) c.m_7106_(options, x, y, z, dx * speed, dy * speed, dz * speed);
        for (int i = 0; c != null && i < count; i++)
            c.m_7106_(options, x + gauss() * dx, y + gauss() * dy, z + gauss() * dz, gauss() * speed, gauss() * speed, gauss() * speed);
        int seen = 0;
        for (Entity e : data.entities) if (e instanceof ServerPlayer p && p.m_20275_(x, y, z) < 1024.0) seen++;
        return seen;
    }
    private double gauss() { return f_46441_.m_188583_(); }
}
