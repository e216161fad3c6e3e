// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** A part of a multi-part entity (e.g. the dragon's), an entity of its own tied to its parent. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) { super(parent.m_6095_(), parent.m_9236_()); this.parent = parent; }
    public T getParent() { return parent; }
}
