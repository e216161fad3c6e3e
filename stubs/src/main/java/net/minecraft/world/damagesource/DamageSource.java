// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final String msgId;
    private final Entity directEntity, causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, type.m_203334_().msgId(), directEntity, causingEntity);
    }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }
    /**
     * Sources built through this constructor may carry a null type, unlike the game, where every
     * source has one.
     */
    DamageSource(Holder<DamageType> type, String msgId, Entity directEntity, Entity causingEntity) {
        this.type = type; this.msgId = msgId; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }

    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
