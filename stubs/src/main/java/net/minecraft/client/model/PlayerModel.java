// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/** The player's body model; the stand-in draws no body, only what layers add. */
public class PlayerModel<T extends LivingEntity> {
    public final boolean slim;

    public PlayerModel(boolean slim) { this.slim = slim; }
}
