// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("lightning_bolt");
    public static final EntityType<ItemEntity> f_20461_ = Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    public static final EntityType<Player> f_20532_ = Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    /**
     * Creating a wither or warden from these types gives a plain Monster, and an ender dragon a
     * plain Mob, so none of the game's own behaviour for those bosses is there.
     */
    public static final EntityType<Monster> f_20496_ = Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F).m_20712_("wither");
    public static final EntityType<Mob> f_20565_ = Builder.<Mob>m_20704_(Mob::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F).m_20712_("ender_dragon");
    public static final EntityType<Monster> f_217015_ = Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.9F, 2.9F).m_20712_("warden");

    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String name;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.name = name;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }

    // the key the type was registered under; a vanilla type uses minecraft:<name>
    public ResourceLocation key() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key != null ? key : new ResourceLocation("minecraft", name);
    }
    public String m_20675_() {
        if (descriptionId == null) descriptionId = "entity." + key().m_135827_() + "." + key().m_135815_();
        return descriptionId;
    }
    @Override public String toString() { return key().toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        // tracking range and update interval only matter for sending, which the stand-in does not do
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, dimensions, name); }
    }
}
