// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    // attributes are created on first use, starting at their default value
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    private int deathTime;
    public int f_20916_;                 // hurtTime
    public boolean f_20911_;             // swinging
    public int f_20913_;                 // swingTime
    public float f_20920_, f_20921_;     // oAttackAnim, attackAnim
    public float f_20883_, f_20884_;     // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_;     // yHeadRot, yHeadRotO
    public float f_20900_, f_20902_;     // xxa, zza: strafe and forward input
    public boolean f_20899_;             // jumping
    protected int attackStrengthTicker;
    protected ItemStack useItem = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    public abstract ItemStack m_6844_(EquipmentSlot slot);
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    // ---- attributes
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    /**
     * Here any attribute can be read and starts at its default, whereas the game throws for an
     * attribute the entity was never given.
     */
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public MobType m_6336_() { return MobType.f_21640_; }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // The modifiers of what is worn or held are applied while it stays there, as the game does each tick.
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot), before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.m_41728_(before, now)) continue;
            before.m_41638_(slot).forEach((a, m) -> m_21051_(a).m_22120_(m.m_22209_()));
            now.m_41638_(slot).forEach((a, m) -> { AttributeInstance i = m_21051_(a); i.m_22120_(m.m_22209_()); i.m_22125_(m); });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    // ---- health
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * No LivingHealEvent is posted, unlike Forge, so listeners cannot change or cancel the heal.
     */
    public void m_5634_(float amount) { if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    public boolean isDeadOrDying() { return m_21224_(); }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_(); }
    public boolean m_6147_() { return false; }
    public boolean m_21255_() { return false; }

    // ---- effects
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        // Unlike the game, no MobEffectEvent.Applicable is posted beforehand, so nothing can
        // refuse the effect.
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effect.m_19544_().addAttributeModifiers(this, effect.m_19564_());
            return true;
        }
        if (!old.m_19558_(effect)) return false;
        old.m_19544_().removeAttributeModifiers(this);
        old.m_19544_().addAttributeModifiers(this, old.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        if (activeEffects.remove(effect) == null) return false;
        effect.removeAttributeModifiers(this);
        return true;
    }

    private void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            if (inst.m_19552_(this) || !activeEffects.remove(inst.m_19544_(), inst)) continue;
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
            inst.m_19544_().removeAttributeModifiers(this);
        }
    }

    // ---- damage
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Forge, no LivingAttackEvent is posted first, and blocking with a shield is not
        // checked.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        boolean fresh = f_19802_ <= 10;
        if (!fresh) {
            // still inside the invulnerable time: only the part above the last hit lands
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
        } else {
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        lastHurt = amount;
        f_19864_ = true;
        Entity attacker = source.m_7639_();
        if (fresh && attacker != null) {
            double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
            while (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
            m_147240_(0.4, dx, dz);
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : hurt.getAmount();
        if (amount <= 0.0F) return;
        float armor = m_21230_();
        // Armor toughness counts as zero and armor reduces every source, while resistance,
        // protection enchantments and absorption are left out, unlike the game. With armor 10 and
        // 8 damage the reduction is max(2, min(20, 10 - 4)) = 6, so 8 * (1 - 6/25) = 6.08 is
        // taken.
        amount *= 1.0F - Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / 2.0F)) / 25.0F;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        // Only the event is posted, and canceling it changes nothing. No loot, experience or kill
        // credit follows, unlike the game.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // Knockback resistance does not scale the strength here, unlike the game.
        strength = event.getStrength();
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 v = m_20184_();
        Vec3 d = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2.0 - d.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - d.f_82481_);
    }

    @Override
    protected void fallOn(float distance) { m_142535_(distance, 1.0F, m_269291_().m_268989_()); }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // Jump boost does not shorten the fall here, unlike the game, which subtracts its level
        // plus one.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    // ---- using an item: no item of the mod starts one, so the player is never using
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public void m_5810_() { useItem = ItemStack.f_41583_; }

    public void m_6674_(InteractionHand hand) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; }
    }

    // ---- movement and ticking
    public void m_6135_() {
        Vec3 v = m_20184_();
        // Jump boost and LivingJumpEvent are not applied here, unlike Forge.
        m_20334_(v.f_82479_, 0.42, v.f_82481_);
        if (m_20142_()) {
            double f = Math.toRadians(m_146908_());
            m_20256_(m_20184_().m_82520_(-Math.sin(f) * 0.2, 0.0, Math.cos(f) * 0.2));
        }
        f_19812_ = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20920_ = f_20921_;
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        else if (!f_20911_) f_20913_ = 0;
        f_20921_ = f_20913_ / 6.0F;
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        f_20883_ = f_20885_ = m_146908_();
        detectEquipmentUpdates();
        if (!m_9236_().f_46443_) tickEffects();
        m_8107_();
        attackStrengthTicker++;
        if (f_20916_ > 0) f_20916_--;
        if (m_21224_() && ++deathTime >= 20 && !m_213877_() && !(this instanceof net.minecraft.world.entity.player.Player))
            m_142687_(RemovalReason.KILLED);
    }

    // travel: input accelerates along the facing, motion moves the body, then gravity (0.08) and drag
    public void m_8107_() {
        if (f_20899_ && m_20096_()) m_6135_();
        double in = f_20900_ * f_20900_ + f_20902_ * f_20902_;
        if (in > 1.0E-7) {
            double speed = m_20096_() ? m_21133_(Attributes.f_22279_) * (m_20142_() ? 1.3 : 1.0) * 1.3276 : 0.02;
            double scale = speed / Math.max(1.0, Math.sqrt(in)) * 0.98, r = Math.toRadians(m_146908_());
            double sx = f_20900_ * scale, sz = f_20902_ * scale;
            m_20256_(m_20184_().m_82520_(sx * Math.cos(r) - sz * Math.sin(r), 0.0, sz * Math.cos(r) + sx * Math.sin(r)));
        }
        Vec3 v = m_20184_();
        m_6478_(MoverType.SELF, v);
        double vy = verticalCollision ? 0.0 : v.f_82480_;
        double f = m_20096_() ? 0.546 : 0.91;
        vy = (m_20068_() ? vy : vy - 0.08) * 0.98;
        double vx = v.f_82479_ * f, vz = v.f_82481_ * f;
        m_20334_(Math.abs(vx) < 0.003 ? 0 : vx, Math.abs(vy) < 0.003 ? 0 : vy, Math.abs(vz) < 0.003 ? 0 : vz);
    }
}
