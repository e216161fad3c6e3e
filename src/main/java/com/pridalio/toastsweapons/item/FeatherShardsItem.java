/*
 * Defines a sword whose left-click on an entity is handled by performAttack on the server instead
 * of the normal swing. performAttack puts the item on a cooldown derived from attack speed,
 * damages a cone around the struck target, and then may fire a feather projectile and run an
 * enhanced attack. The enhanced attack deals a forward 180° cone of damage and spawns tracer
 * feathers: a base count plus one per target hit, up to a cap. Whether the enhanced attack fires
 * depends on the molt enchantment. With it, the attack fires only while the molt effect is active;
 * without it, the attack spends one charge stored in the stack's tag. Damage, durability, reach
 * and timings come from ToastsWeaponsConfig.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.FeatherProjectileEntity;
import com.pridalio.toastsweapons.entity.FeatherTracerProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileSpawnUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

public class FeatherShardsItem extends SwordItem {

    /* ===== 通用工具 ===== */

    public static boolean hasMolt(ItemStack stack) {
        // True when the lookup of FEATHER_MOLT on this stack returns a positive level; this
        // switches performAttack and the tooltip between molt mode and charge mode.
        return EnchantmentHelper.m_44843_(toastsweapons.FEATHER_MOLT.get(), stack) > 0;
    }
    public static boolean isMoltActive(Player player) {
        return player.m_21023_(toastsweapons.FEATHER_MOLT_EFFECT.get());
    }
    public static boolean isMoltOnCooldown(Player player) {
        return player.m_21023_(toastsweapons.FEATHER_COOLDOWN_EFFECT.get());
    }

    /** 触发“羽毛脱壳”：同时施加持续效果与冷却效果 */
    public static void tryActivateMolt(Player player) {
        // Does nothing while the cooldown effect is still on the player, so molt cannot be
        // re-applied before that cooldown runs out.
        if (isMoltOnCooldown(player)) return;
        // Config seconds become ticks at 20 per second, truncated: 7.5 s gives 150 ticks, 0.04 s
        // gives 0.
        int durTicks = (int)(20.0 * ToastsWeaponsConfig.FEATHER_MOLT_DURATION_SECONDS.get());
        int cdTicks  = (int)(20.0 * ToastsWeaponsConfig.FEATHER_MOLT_COOLDOWN_SECONDS.get());
        player.m_7292_(new MobEffectInstance(toastsweapons.FEATHER_MOLT_EFFECT.get(), durTicks, 0, false, false, true));
        // The cooldown starts together with the molt effect, so it counts from activation. If the
        // cooldown is shorter than the duration, molt can be re-triggered while still active.
        player.m_7292_(new MobEffectInstance(toastsweapons.FEATHER_COOLDOWN_EFFECT.get(), cdTicks, 0, false, false, true));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11897_, SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    /**
     * Key in the stack's tag holding the stored charge count, read by getCharges and written by
     * setCharges.
     */
    private static final String TAG_CHARGES = "FeatherCharges";

    private static int getFeatherColor() {
        return 0xC0C0C0; // 银白低调
    }

    /**
     * The 15 and -3.0 passed here are not what the held item applies. m_7167_ builds the main-hand
     * modifiers from config, and getMaxDamage replaces the 2048 durability with the configured
     * value.
     */
    public FeatherShardsItem() {
        super(ModTiers.FEATHER_SHARDS_TIER, 15, -3.0f,
                new Properties().m_41487_(1).m_41503_(2048));
    }

    /**
     * Returns the same configured damage that m_7167_ applies as the main-hand damage modifier.
     */
    public float m_43299_() {
        return ToastsWeaponsConfig.FEATHER_SHARDS_DAMAGE.get().floatValue();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // Read from config on every call, so a config change affects existing stacks too.
        return ToastsWeaponsConfig.FEATHER_SHARDS_DURABILITY.get();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Only the main hand gets modifiers; any other slot gets an empty map, so an off-hand
        // stack adds no damage, speed or reach.
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            float damage = ToastsWeaponsConfig.FEATHER_SHARDS_DAMAGE.get().floatValue();
            // Speed is stored as an offset from 4.0, so a configured attack speed of 1.6 becomes a
            // -2.4 modifier.
            float speedModifier = ToastsWeaponsConfig.FEATHER_SHARDS_ATTACK_SPEED.get().floatValue() - 4.0f;
            builder.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION));
            // Offset is the value m_22082_ returns for ENTITY_REACH, minus 3.0, plus the
            // configured adjustment. If that value is 3.0, an adjustment of 1.5 adds 1.5.
            double reach = ForgeMod.ENTITY_REACH.get().m_22082_() - 3.0 + ToastsWeaponsConfig.FEATHER_SHARDS_ENTITY_REACH_ADJUST.get();
            // A fixed UUID gives the reach modifier the same identity each time the map is built.
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(
                    UUID.fromString("2d0f5d3b-8e9a-4c7f-8a41-6ce5f10b3a90"),
                    "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        return ImmutableMultimap.of();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        int color = getFeatherColor();
        // Rebuilds the inherited name as plain text and colours it with getFeatherColor.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }

    // 拦截左键攻击
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // performAttack runs only when the level's f_46443_ flag is false.
        if (!player.m_9236_().f_46443_) performAttack(player, stack, entity);
        return false; // 取消原版攻击
    }

    public static void performAttack(Player player, ItemStack stack, Entity meleeTarget) {
        // While the item is on cooldown for this player, the whole attack is skipped: no cone, no
        // feather, no charge use.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;
        // The 0.1 floor prevents division by zero. Cooldown is 20 / speed ticks, truncated: speed
        // 1.6 gives 12 ticks, and speed 0.05 is raised to 0.1, giving 200.
        double atkSpeed = Math.max(player.m_21133_(Attributes.f_22283_), 0.1);
        int cooldownTicks = (int)(20.0 / atkSpeed);
        player.m_36335_().m_41524_(stack.m_41720_(), cooldownTicks);

        // The cast assumes a server level, which onLeftClickEntity guarantees; any other caller of
        // this public method must also call it server-side.
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();

        /* === 原版攻击目标 === */
        Vec3 coneCenter, coneDir;
        // For a living target, the cone is centred on its box centre and points from the player's
        // mid-height toward it. Otherwise it is centred at the player's mid-height and points
        // along m_20154_ reversed.
        if (meleeTarget instanceof LivingEntity living) {
            coneCenter = living.m_20191_().m_82399_();
            coneDir    = coneCenter.m_82546_(player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0)).m_82541_();
        } else {
            coneCenter = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
            coneDir    = player.m_20154_().m_82490_(-1.0);
        }
        // The struck entity is excluded from this cone, so the melee target itself takes no cone
        // damage here.
        aoeCone(serverLevel, player, coneCenter, coneDir, meleeTarget,
                ToastsWeaponsConfig.FEATHER_AOE_BEHIND_RADIUS.get(), 180.0,
                ToastsWeaponsConfig.FEATHER_AOE_BEHIND_DAMAGE_RATIO.get());

        /* === 羽毛脱壳逻辑 === */
        if (hasMolt(stack)) {
            // Molt stacks neither need nor spend charges. When molt is not active, the method
            // returns after the cone, so no feather is shot either.
            if (!isMoltActive(player)) return; // 脱壳冷却中：不进入蓄能
            shootNormalFeather(serverLevel, player);
            doEnhancedAttack(serverLevel, player, stack); // 总是释放 180° 扇形
        } else {
            shootNormalFeather(serverLevel, player);
            // Without molt, a feather always fires. A charge is spent only when one exists, so the
            // count never drops below zero here.
            if (getCharges(stack) > 0) {
                setCharges(stack, getCharges(stack) - 1);
                doEnhancedAttack(serverLevel, player, stack); // 蓄能扣层
            }
        }
    }

    // 普攻：沿视线发射羽毛
    private static void shootNormalFeather(ServerLevel serverLevel, Player player) {
        FeatherProjectileEntity feather = new FeatherProjectileEntity(serverLevel, player);
        feather.setItem(new ItemStack(toastsweapons.FEATHER_ITEM.get()));
        float pitch = player.m_146909_(), yaw = player.m_146908_();
        // Unit direction from yaw and pitch in degrees. Yaw 0 and pitch 0 give (0,0,1), yaw 90
        // gives (-1,0,0), and pitch -90 gives (0,1,0).
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z =  Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        // Dividing the configured speed by 20 gives a per-tick velocity; 40 becomes 2.0 per tick.
        double speed = ToastsWeaponsConfig.FEATHER_FLIGHT_SPEED.get() / 20.0;
        feather.m_20334_(x * speed, y * speed, z * speed);
        // Starts half a block along the direction, 0.3 below the height from m_20188_, so the
        // feather does not appear inside the player.
        feather.m_6034_(player.m_20185_() + x * 0.5, player.m_20188_() - 0.3 + y * 0.5, player.m_20189_() + z * 0.5);
        serverLevel.m_7967_(feather);
    }

    // 蓄能攻击：前方扇形 + 生成追踪
    private static void doEnhancedAttack(ServerLevel serverLevel, Player player, ItemStack stack) {
        // Unlike m_7167_, 3.0 is not subtracted here. The radius is the m_22082_ value plus the
        // reach adjustment plus FEATHER_CHARGE_RADIUS_ADD, e.g. 3.0 + 1.5 + 2.0 = 6.5.
        double reach = ForgeMod.ENTITY_REACH.get().m_22082_()
                + ToastsWeaponsConfig.FEATHER_SHARDS_ENTITY_REACH_ADJUST.get();
        double chargeRadius = reach + ToastsWeaponsConfig.FEATHER_CHARGE_RADIUS_ADD.get();

        /* === 扇形伤害 === */
        int hitCount = aoeCone(serverLevel, player,
                player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0),
                player.m_20154_(), null,
                chargeRadius, 180.0,
                ToastsWeaponsConfig.FEATHER_CHARGE_DAMAGE_RATIO.get());

        /* === 追踪羽毛生成 === */
        int summonBase  = ToastsWeaponsConfig.FEATHER_SUMMON_BASE.get();
        int maxHits     = ToastsWeaponsConfig.FEATHER_SUMMON_MAX_HITS.get();
        // Hits beyond maxHits add nothing: base 2, 5 hits and cap 3 give 5 tracers; 0 hits give
        // just the base.
        int count       = summonBase + Math.min(hitCount, maxHits);

        // The loop reads indices 0 to count-1, so findSpawnPositions must return at least count
        // positions.
        List<Vec3> spawnPositions = ProjectileSpawnUtil.findSpawnPositions(
                serverLevel, player, null, count, RandomSource.m_216327_());

        for (int i = 0; i < count; i++) {
            Vec3 spawnPos = spawnPositions.get(i);
            FeatherTracerProjectileEntity tracer = new FeatherTracerProjectileEntity(serverLevel, player);
            tracer.setItem(new ItemStack(toastsweapons.FEATHER_ITEM.get()));
            // Each tracer gets the player's current look vector and zero starting velocity; its
            // movement is left to FeatherTracerProjectileEntity.
            tracer.setStraightDir(player.m_20154_());
            tracer.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            tracer.m_20256_(Vec3.f_82478_);
            serverLevel.m_7967_(tracer);
        }
    }

    /* ===== 伤害 / AOE ===== */

    private static float weaponDamage(Player p) {
        // Base damage is the player's current attack damage attribute, which includes this item's
        // modifiers, plus what m_44833_ returns for the main-hand item with MobType.f_21640_.
        // aoeCone computes it once, so every target gets the same amount.
        float attrDamage = (float) p.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(p.m_21205_(), MobType.f_21640_);
        return attrDamage + enchDamage;
    }

    public static int aoeCone(ServerLevel level, Player thrower, Vec3 center, Vec3 dir,
                              Entity exclude, double radius, double angleDeg, double ratio) {
        // Each target takes weaponDamage times ratio: 20 damage at ratio 0.5 gives 10.
        float damage = weaponDamage(thrower) * (float) ratio;
        Vec3 d = dir.m_82541_();
        // Compares the cosine of the horizontal angle to dir against cos(angle/2). At 180° that is
        // 0, so any target within 90° of dir horizontally passes.
        double cosHalf = Math.cos(Math.toRadians(angleDeg / 2));
        double radiusSq = radius * radius;
        int hits = 0;
        // Candidates come from a cube of half-size radius around center. Only living entities
        // passing m_6084_ are kept, excluding the thrower and exclude; a null exclude removes
        // nothing extra.
        for (Entity t : level.m_6249_(thrower, new AABB(center, center).m_82400_(radius),
                e -> e instanceof LivingEntity && e.m_6084_() && e != thrower && e != exclude)) {
            LivingEntity living = (LivingEntity) t;
            Vec3 targetPos = living.m_20191_().m_82399_();
            Vec3 toTarget  = targetPos.m_82546_(center);
            double distSq  = toTarget.m_165925_() + Math.pow(targetPos.f_82480_ - center.f_82480_, 2);
            // The cube corners are cut off here, leaving targets whose box centre is within radius
            // of center.
            if (distSq > radiusSq) continue;
            // Only horizontal components enter the angle test, so height never moves a target out
            // of the cone.
            Vec3 horizontal = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
            double dot = horizontal.m_82541_().m_82526_(new Vec3(d.f_82479_, 0, d.f_82481_));
            if (dot < cosHalf) continue;
            // Any block collider between center and the target's centre blocks the hit; fluids do
            // not.
            if (!lineOfSight(level, thrower, center, targetPos)) continue;
            living.f_19802_ = 0;
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), damage);
            // Counts every target that passed all checks, whatever the damage call did;
            // doEnhancedAttack uses this to size the tracer volley.
            hits++;
        }
        return hits;
    }

    private static boolean lineOfSight(ServerLevel level, Player thrower, Vec3 from, Vec3 to) {
        ClipContext ctx = new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, thrower);
        HitResult r = level.m_45547_(ctx);
        // Clear only when the ray reaches the target without hitting a block.
        return r.m_6662_() == HitResult.Type.MISS;
    }

    /* ===== 蓄能 ===== */

    public static int getCharges(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag has 0 charges.
        return tag == null ? 0 : tag.m_128451_(TAG_CHARGES);
    }
    public static void setCharges(ItemStack stack, int v) {
        // Creates the tag if needed and stores v unchecked; performAttack decrements only from a
        // positive count.
        stack.m_41784_().m_128405_(TAG_CHARGES, v);
    }

    /* ===== Tooltip ===== */
    @Override
    public void m_7373_(ItemStack s, Level l, java.util.List<Component> tip, TooltipFlag f) {
        int color = getFeatherColor();
        // Molt stacks show the molt duration; other stacks show the base recharge time and the
        // current charge count.
        if (hasMolt(s)) {
            tip.add(Component.m_237110_("item.toastsweapons.feather_shards.molt_tooltip",
                    formatSeconds(ToastsWeaponsConfig.FEATHER_MOLT_DURATION_SECONDS.get()))
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
        } else {
            tip.add(Component.m_237110_("item.toastsweapons.feather_shards.tooltip",
                    formatSeconds(ToastsWeaponsConfig.FEATHER_RECHARGE_SECONDS_BASE.get()))
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
            tip.add(Component.m_237113_("蓄能: " + getCharges(s))
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(getFeatherColor()))));
        }
    }
    private static String formatSeconds(double s) {
        // Rounds to a whole number: 7.5 becomes "8", 3.2 becomes "3".
        return String.format("%.0f", s);
    }
}
