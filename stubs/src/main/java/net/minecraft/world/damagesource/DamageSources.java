// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

// Vanilla damage types the game itself deals; data-pack types come through Holder<DamageType>.
public class DamageSources {
    public DamageSources(RegistryAccess registries) { }

    private static DamageSource of(String msgId, Entity direct, Entity causing) { return new DamageSource(null, msgId, direct, causing); }

    public DamageSource m_269264_() { return of("generic", null, null); }
    public DamageSource m_269425_() { return of("magic", null, null); }
    public DamageSource m_268989_() { return of("fall", null, null); }
    public DamageSource m_269075_(Player player) { return of("player", player, player); }
}
