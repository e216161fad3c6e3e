package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.client.CalamitousAuraRenderer;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.CalamitousBoltEntity;
import com.pridalio.toastsweapons.entity.CalamitousMarkEntity;
import com.pridalio.toastsweapons.entity.CalamitousProjectileEntity;
import com.pridalio.toastsweapons.entity.CalamitousSlashEntity;
import com.pridalio.toastsweapons.networking.CalamityReadyPacket;
import com.pridalio.toastsweapons.networking.CameraShakePacket;
import com.pridalio.toastsweapons.networking.FlightRecoverPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AttackSpeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

/**
 * All state is static and keyed by player UUID, so it is shared by every level on the server and
 * is only written from the server side. serverTick wipes all of it when the tick counter rewinds.
 */
public class CalamitousCollapseItem extends SwordItem {

    /** Summon (right-click) cooldown end tick per player. */
    private static final Map<UUID, Integer> summonCooldownEndTicks = new HashMap<>();
    /** Player → active slash entity (used for input interception). */
    private static final Map<UUID, CalamitousSlashEntity> activeSlash = new HashMap<>();
    /** Spear-throw cooldown end tick per player. */
    private static final Map<UUID, Integer> shootCooldownEndTicks = new HashMap<>();
    /** Slash-sweep (left-click) cooldown end tick per player. */
    private static final Map<UUID, Integer> sweepCooldownEndTicks = new HashMap<>();
    /** Last synced "Calamity ready" HUD state per player. */
    private static final Map<UUID, Boolean> calamityReadySent = new HashMap<>();
    /** Consecutive-hit combo counter for sword hit sounds (player UUID → count 1..10). */
    private static final Map<UUID, Integer> slashHitCount = new HashMap<>();
    /** Server tick of the player's most recent sword hit, for the combo window. */
    private static final Map<UUID, Integer> slashHitLastTick = new HashMap<>();
    /** Camera shake fired when a slash finishes without being refreshed. */
    private static final float SLASH_END_SHAKE_STRENGTH = 0.9f;
    private static final int   SLASH_END_SHAKE_TICKS    = 10;
    /**
     * Starts at -1 so the very first tick, which can be 0, never counts as a rewind. It is shared
     * by all players, so it keeps the latest tick from whichever player ran last.
     */
    private static int lastServerTick = -1;

    /** Camera shake when a spear is thrown (tiny, short — single-frame impulse). */
    private static final float THROW_SHAKE_STRENGTH = 0.12f;
    private static final int   THROW_SHAKE_TICKS    = 2;
    /** FOV punch sent along with the throw shake. */
    private static final float THROW_FOV_PUNCH      = 1.5f;

    /** Magical dust burst at the spear's spawn point (single-frame impulse). */
    private static final int    THROW_PARTICLE_COUNT   = 6;
    private static final double THROW_PARTICLE_SPREAD  = 0.10;   // cloud radius (blocks)
    private static final double THROW_PARTICLE_SPEED   = 0.03;   // drift speed
    private static final double THROW_PARTICLE_FORWARD = 1.5;    // blocks ahead of the spear

    /** Blocks ahead of the player's eyes where the spear materialises. */
    private static final double THROW_SPAWN_FORWARD = 0.8;
    /** Blocks below the player's eyes where the spear materialises. */
    private static final double THROW_SPAWN_DROP    = 0.7;

    /** How far the spear aims ahead of the camera (blocks). The throw direction
     *  is the aim point minus the spawn point, NOT the raw look vector — so the
     *  spear flies toward where the camera was pointing even though it spawns
     *  offset by THROW_SPAWN_DROP. */
    private static final double THROW_AIM_DISTANCE = 64.0;

    /** Ticks a click is held while its move is still locked; it fires as soon
     *  as the move unlocks within that window. */
    private static final int INPUT_BUFFER_TICKS = 4;

    /** Player → server tick by which a buffered LEFT click (spear / slash sweep)
     *  must fire. */
    private static final Map<UUID, Integer> bufferedLeftClickEnd = new HashMap<>();
    /** Player → server tick by which a buffered RIGHT click (phantom summon)
     *  must fire. */
    private static final Map<UUID, Integer> bufferedSummonClickEnd = new HashMap<>();

    public CalamitousCollapseItem() {
        // Attack damage and speed come from the config via the attribute modifiers.
        super(ModTiers.CALAMITOUS_COLLAPSE_TIER, 0, -3.0f,
                new Item.Properties().m_41487_(1));
    }

    /** Exposed tool attack damage (separate from the swing-damage attribute). */
    @Override
    public float m_43299_(){
        return ToastsWeaponsConfig.CALAMITOUS_COLLAPSE_DAMAGE.get().floatValue();
    }

    /** Never takes durability damage. */
    @Override
    public boolean isDamageable(ItemStack stack){ return false; }

    /** Can be enchanted. */
    @Override
    public boolean m_8120_(ItemStack stack){ return true; }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder =
                    ImmutableMultimap.builder();
            float damage      = ToastsWeaponsConfig.CALAMITOUS_COLLAPSE_DAMAGE.get().floatValue();
            // Vanilla player base attack speed is 4.0, so the modifier is the configured speed
            // minus 4. A config value of 1.6 becomes -2.4.
            float speedModifier = ToastsWeaponsConfig.CALAMITOUS_COLLAPSE_ATTACK_SPEED.get().floatValue() - 4.0f;
            builder.put(Attributes.f_22281_, new AttributeModifier(
                    f_41374_, "Weapon modifier", damage,
                    AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(
                    f_41375_, "Weapon modifier", speedModifier,
                    AttributeModifier.Operation.ADDITION));
            // Entity reach relative to vanilla's default 3.
            double reach = ToastsWeaponsConfig.CALAMITOUS_COLLAPSE_ENTITY_REACH.get() - 3.0;
            // The fixed UUID keeps this modifier's identity the same every time the stack is
            // equipped.
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(
                    java.util.UUID.fromString("8a4b6c2d-1e3f-4a5b-9c7d-6e8f0a1b2c3d"),
                    "Weapon reach modifier", reach,
                    AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        // Any slot other than the main hand contributes no attributes, including damage.
        return ImmutableMultimap.of();
    }

    /**
     * Left-click on an entity (server side):
     *  1. Slash active → trigger the slash sweep (or buffer the click).
     *  2. Otherwise → throw the spear if its cooldown has elapsed.
     * Always returns true so the vanilla attack is suppressed.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // The client side returns true without acting, so the vanilla attack is suppressed on both
        // sides.
        if (player.m_9236_().f_46443_) return true;  // client: suppress vanilla attack
        // triggerSlashSweep returns false both when there is no live slash and when the click was
        // buffered behind the sweep cooldown. In either case the spear still gets a chance to
        // fire.
        if (!triggerSlashSweep(player, stack)) {
            if (isShootReady(player)) throwProjectile(player, stack);
        }
        return true;
    }

    /**
     * Name colour that slowly pulses between pale red and dark red.
     * One shared phase for every player: same colour, same moment.
     */
    @Override
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        int color = getCalamitousColor();
        return net.minecraft.network.chat.Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(net.minecraft.network.chat.Style.f_131099_
                        .m_131148_(net.minecraft.network.chat.TextColor.m_131266_(color)));
    }

    /** Tooltip line in crimson. */
    @Override
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level,
                        java.util.List<net.minecraft.network.chat.Component> tooltip,
                        net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(net.minecraft.network.chat.Component.m_237115_(
                        "item.toastsweapons.calamitous_collapse.tooltip")
                .m_6270_(net.minecraft.network.chat.Style.f_131099_
                        .m_131148_(net.minecraft.network.chat.TextColor.m_131266_(0xDC143C))));
    }

    /** The shared calamitous name colour: a triangle wave between pale red
     *  and dark red, 5 s per leg (10 s period). */
    private static int getCalamitousColor() {
        // This uses wall-clock milliseconds, not game ticks, so it keeps pulsing while the game is
        // paused. Two clients match only as far as their clocks agree.
        float t = (System.currentTimeMillis() % 10000L) / 10000.0f;
        // tt rises from 0 to 1 over the first 5 s and falls back over the next 5 s. At 2.5 s, t =
        // 0.25 and tt = 0.5.
        float tt = t < 0.5f ? t * 2f : 2f - t * 2f;
        int pale = 0xFF6B6B;   // pale red
        int dark = 0x8B0000;   // dark red
        // Each channel is interpolated linearly and truncated. At tt = 0.5, red is 255 + (139 −
        // 255) × 0.5 = 197 and green is 107 × 0.5 = 53.5, which becomes 53.
        int r = (int) (((pale >> 16) & 0xFF) + (((dark >> 16) & 0xFF) - ((pale >> 16) & 0xFF)) * tt);
        int g = (int) (((pale >> 8) & 0xFF) + (((dark >> 8) & 0xFF) - ((pale >> 8) & 0xFF)) * tt);
        int b = (int) ( (pale & 0xFF) + ((dark & 0xFF) - (pale & 0xFF)) * tt);
        return (r << 16) | (g << 8) | b;
    }

    /** Ready once the player's spear cooldown has elapsed. */
    public static boolean isShootReady(Player player) {
        // On the client it always reports ready, since cooldowns are only tracked server side.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return true;
        int serverTick = serverLevel.m_7654_().m_129921_();
        Integer cdEnd = shootCooldownEndTicks.get(player.m_20148_());
        // A missing entry means no throw since the last reset.
        return cdEnd == null || serverTick >= cdEnd;
    }

    /**
     * Throws a spear from the player toward where they are looking, unless
     * the spear cooldown is still running.
     */
    public static void throwProjectile(Player player, ItemStack stack) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        int serverTick = serverLevel.m_7654_().m_129921_();

        // Cooldown scales with the live attack-speed attribute.
        Integer shootEnd = shootCooldownEndTicks.get(player.m_20148_());
        // This is checked again here because the method is also called directly, not only after
        // isShootReady.
        if (shootEnd != null && serverTick < shootEnd) return;
        double atkSpeed = Math.max(
                com.pridalio.toastsweapons.util.AttackSpeed.capped(player), 0.1);
        // For example, an attack speed of 1.6 gives 20 / 1.6 = 12.5, truncated to 12 ticks. The
        // 0.1 floor caps the cooldown at 200 ticks and avoids dividing by zero.
        int cooldownTicks = (int)(20.0 / atkSpeed);
        shootCooldownEndTicks.put(player.m_20148_(), serverTick + cooldownTicks);

        // Spawn from in front of the player's eyes, matching the spear visual.
        CalamitousProjectileEntity projectile =
                new CalamitousProjectileEntity(serverLevel, player);
        // Show this weapon as the projectile's item.
        projectile.setItem(new ItemStack(toastsweapons.CALAMITOUS_COLLAPSE.get()));
        Vec3 look  = player.m_20154_();
        Vec3 eye   = player.m_146892_();
        // The config is in blocks per second and velocity is per tick. A value of 40 gives 2
        // blocks per tick.
        double speed = ToastsWeaponsConfig.CALAMITOUS_PROJECTILE_SPEED.get() / 20.0;
        Vec3 spawn = eye.m_82549_(look.m_82490_(THROW_SPAWN_FORWARD))
                        .m_82520_(0, -THROW_SPAWN_DROP, 0);

        // Aim line: camera → a point well ahead along the view. Launch direction
        // is spawn→aim, so the spear flies the exact line the player aimed.
        Vec3 aimPoint = eye.m_82549_(look.m_82490_(THROW_AIM_DISTANCE));
        Vec3 dir = aimPoint.m_82546_(spawn);
        // The direction can only vanish if the aim point and spawn point coincide. The look vector
        // keeps normalisation from producing NaN.
        if (dir.m_82556_() < 1e-8) dir = look;  // degenerate: fall back to look
        dir = dir.m_82541_();
        projectile.m_20334_(dir.f_82479_ * speed,
                            dir.f_82480_ * speed,
                            dir.f_82481_ * speed);
        projectile.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);

        serverLevel.m_7967_(projectile);

        // Micro camera FOV-zoom (with a light kick) on the throwing client.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> sp),
                    new CameraShakePacket(THROW_SHAKE_STRENGTH, THROW_SHAKE_TICKS, THROW_FOV_PUNCH));
        }

        // Magical dust ahead of the spear's spawn point — broadcast so all players see it.
        Vec3 sparkle = projectile.m_20182_().m_82549_(look.m_82490_(THROW_PARTICLE_FORWARD));
        serverLevel.m_8767_((net.minecraft.core.particles.SimpleParticleType)
                toastsweapons.CALAMITY_ORB.get(), sparkle.f_82479_, sparkle.f_82480_, sparkle.f_82481_,
                THROW_PARTICLE_COUNT, THROW_PARTICLE_SPREAD, THROW_PARTICLE_SPREAD, THROW_PARTICLE_SPREAD, THROW_PARTICLE_SPEED);
    }

    /**
     * Triggered by right-click while holding the Calamitous Collapse.
     *  • No active slash and summon cooldown elapsed → spawn a phantom slash
     *    at the player's waist.
     *  • Active slash or summon on cooldown → buffer the click.
     */
    public static void onRightClick(Player player, ItemStack stack) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        int serverTick = serverLevel.m_7654_().m_129921_();

        CalamitousSlashEntity existing = activeSlash.get(player.m_20148_());
        if (existing != null && !existing.m_213877_()) {
            // A live slash exists → buffer the summon so it fires once it is gone.
            bufferedSummonClickEnd.put(player.m_20148_(), serverTick + INPUT_BUFFER_TICKS);
            return;
        }

        Integer cdEnd = summonCooldownEndTicks.get(player.m_20148_());
        if (cdEnd != null && serverTick < cdEnd) {
            // Summon still on cooldown → BUFFER it; fires the instant it clears.
            bufferedSummonClickEnd.put(player.m_20148_(), serverTick + INPUT_BUFFER_TICKS);
            return;
        }
        // The summon goes through now. A leftover buffer entry would let serverTick replay it as a
        // second summon.
        bufferedSummonClickEnd.remove(player.m_20148_());

        // Drop any stale tracked entry before registering the new slash.
        activeSlash.remove(player.m_20148_());

        // Waist position: ~55% of player body height above feet.
        Vec3 waist = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0);

        CalamitousSlashEntity slash = new CalamitousSlashEntity(serverLevel, waist, player.m_146908_(), player.m_146909_());
        slash.setOwnerUUID(player.m_20148_());
        serverLevel.m_7967_(slash);
        activeSlash.put(player.m_20148_(), slash);

        // Summon SFX (own config volume slider).
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                (net.minecraft.sounds.SoundEvent) toastsweapons.SWORD_SOUND.get(),
                net.minecraft.sounds.SoundSource.PLAYERS,
                0.5f * ToastsWeaponsConfig.CALAMITOUS_SWORD_SOUND_VOLUME.get().floatValue(), 1.0f);
    }

    /** True while a non-lingering slash is live, or once the summon cooldown
     *  has elapsed. The sweep cooldown is not considered. */
    public static boolean shouldShowCalamity(Player player) {
        CalamitousSlashEntity slash = activeSlash.get(player.m_20148_());
        // A lingering slash does not count as active for the HUD.
        if (slash != null && !slash.m_213877_() && !slash.isLingering()) return true;
        // This also drops a slash that is still in the world but lingering. Once it is out of the
        // map, purgeOrphanPhantoms treats it as an orphan and discards it, unless it is
        // replay-only.
        if (slash != null) activeSlash.remove(player.m_20148_()); // drop stale ref

        // Otherwise show unless the summon cooldown is still running.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            Integer end = summonCooldownEndTicks.get(player.m_20148_());
            if (end == null) return true;
            return serverLevel.m_7654_().m_129921_() >= end;
        }
        return true;
    }

    /** Drop the player's cached HUD state so the next syncCalamityReady
     *  re-sends regardless of the previous value. */
    public static void clearCalamityReadyCache(Player player) {
        calamityReadySent.remove(player.m_20148_());
    }

    /** Sends a CalamityReadyPacket when the ready state changes. */
    public static void syncCalamityReady(ServerPlayer player) {
        boolean show = shouldShowCalamity(player);
        Boolean last = calamityReadySent.get(player.m_20148_());
        // A missing entry forces a send, which is how clearCalamityReadyCache triggers a resend.
        if (last == null || last != show) {
            calamityReadySent.put(player.m_20148_(), show);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new CalamityReadyPacket(show));
        }
    }

    /**
     * If the player has a live slash, try to begin a sweep. Returns true if a
     * sweep was started or the click was buffered behind a running animation
     * (input should be consumed).
     */
    public static boolean triggerSlashSweep(Player player, ItemStack stack) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return false;
        CalamitousSlashEntity slash = activeSlash.get(player.m_20148_());
        if (slash == null || slash.m_213877_()) {
            // No live slash: drop a stale entry.
            if (slash != null) activeSlash.remove(player.m_20148_());
            return false;
        }
        int serverTick = serverLevel.m_7654_().m_129921_();

        // Already mid-sweep or mid-transition → BUFFER the click so it commits
        // the instant the current animation finishes.
        if (slash.isAnimating() || slash.isTransitioning()) {
            bufferedLeftClickEnd.put(player.m_20148_(), serverTick + INPUT_BUFFER_TICKS);
            // The click is consumed, so no spear is thrown while a sweep or transition is playing.
            return true;
        }

        // Sweep cooldown not yet elapsed → BUFFER the click (fires on clear).
        Integer cdEnd = sweepCooldownEndTicks.get(player.m_20148_());
        if (cdEnd != null && serverTick < cdEnd) {
            bufferedLeftClickEnd.put(player.m_20148_(), serverTick + INPUT_BUFFER_TICKS);
            // Unlike the animation case, this returns false, so the caller may throw a spear while
            // the sweep click stays buffered.
            return false;
        }
        bufferedLeftClickEnd.remove(player.m_20148_());

        // Sweep damage scales with the player's effective attack speed.
        double speedScale = slashSpeedScale(player);

        // Per-hit damage is a ratio of the current weapon damage.
        float slashDamage = currentWeaponDamage(player)
                * ToastsWeaponsConfig.CALAMITOUS_SLASH_DAMAGE_RATIO.get().floatValue()
                * (float) speedScale;
        slash.beginSweep(slashDamage, CalamitousSlashEntity.SWEEP_TICKS,
                CalamitousSlashEntity.TRANSITION_TICKS);
        return true;
    }

    /** Reference attack speed from the config, read once on first use. */
    private static double cachedSpeedReference = -1.0;

    /**
     * Factor by which the player's CURRENT effective attack speed differs from
     * the weapon's configured reference speed. Scales the sweep damage and the
     * post-sweep cooldowns.
     */
    private static double slashSpeedScale(Player player) {
        // Computed once per JVM. The 0.05 floor keeps it above zero, so it is never recomputed and
        // later config edits are ignored until restart.
        if (cachedSpeedReference <= 0.0) {
            cachedSpeedReference = Math.max(0.05,
                    ToastsWeaponsConfig.CALAMITOUS_COLLAPSE_ATTACK_SPEED.get());
        }
        double current = Math.max(0.05, com.pridalio.toastsweapons.util.AttackSpeed.capped(player));
        // Floor: a dip below the reference can't stretch the timing past 4×.
        return Math.max(0.25, current / cachedSpeedReference);
    }

    /** Bolt presentation for the knockout bolt. */
    private static final float KNOCKOUT_BOLT_LENGTH = 7.0f;
    private static final float KNOCKOUT_BOLT_BEHIND = 0.4f;  // offset from the target's center

    /** Sword hit-combo window: the counter resets on a fixed timeout measured
     *  from the player's LAST sword hit. */
    private static int swordHitComboWindowTicks() {
        // Seconds are converted to ticks, so 1.5 s becomes 30. A value of 0 or less disables the
        // timeout; see the check below.
        return (int) Math.round(20.0
                * ToastsWeaponsConfig.CALAMITOUS_SWORD_HIT_COMBO_RESET_SECONDS.get());
    }

    /**
     * Sword-hit response: advances the consecutive-hit sound chain, heals the
     * player, recovers flight and sends an angle-scaled camera shake.
     */
    public static void onSlashHitLanded(Player player, LivingEntity target, float angleScale) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        int now = serverLevel.m_7654_().m_129921_();

        // Consecutive-hit combo chain, capped at 10.
        int window = swordHitComboWindowTicks();
        Integer lastHitTick = slashHitLastTick.get(player.m_20148_());
        // With the timeout disabled, the combo only resets through removePhantom or a world reset.
        if (window > 0 && lastHitTick != null && now - lastHitTick > window) {
            slashHitCount.remove(player.m_20148_());
        }
        slashHitLastTick.put(player.m_20148_(), now);
        // The count is capped at 10 and used as index count − 1, so SWORD_HIT_SOUNDS must hold at
        // least 10 entries.
        int count = Math.min(slashHitCount.getOrDefault(player.m_20148_(), 0) + 1, 10);
        slashHitCount.put(player.m_20148_(), count);
        // Volume grows 0.15 per hit. The tenth hit gives 3 + 9 × 0.15 = 4.35 times the slider.
        float volume = (3.0f + (count - 1) * 0.15f)
                * ToastsWeaponsConfig.CALAMITOUS_SWORD_HIT_SOUND_VOLUME.get().floatValue();
        serverLevel.m_6263_(null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                (net.minecraft.sounds.SoundEvent) toastsweapons.SWORD_HIT_SOUNDS.get(count - 1).get(),
                net.minecraft.sounds.SoundSource.PLAYERS, volume, 1.0f);

        // Recovery (health + flight).
        player.m_5634_((float) (player.m_21233_()
                * ToastsWeaponsConfig.CALAMITOUS_SLASH_HEALTH_RECOVER_RATIO.get()));
        // This is passed to the client as is; the flight gauge itself is not held here.
        double flightPercent =
                ToastsWeaponsConfig.CALAMITOUS_SLASH_FLIGHT_RECOVER_RATIO.get();
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new FlightRecoverPacket(flightPercent));
            // Hit-impact shake + FOV punch: grows with each consecutive hit and
            // scales with the hit angle.
            float comboScale = 1f + ((count - 1) * 0.12f);
            // comboScale runs from 1.0 to 2.08, so a full-angle tenth hit shakes at 0.22 × 2.08 ≈
            // 0.458.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new CameraShakePacket(0.22f * angleScale * comboScale, 3,
                            3.0f * angleScale));
        }
    }

    /**
     * Per-player server tick. Two jobs:
     *  • Input buffer: replay a buffered left/right click the instant its move
     *    unlocks.
     *  • World-restart reset: these maps are static, so cooldowns / activeSlash /
     *    hit-combo counters would survive a single-player relog in the same JVM.
     *    Detect the clock rewind and clear everything stale.
     */
    public static void serverTick(ServerPlayer player) {
        int now = player.m_284548_().m_7654_().m_129921_();
        UUID uid = player.m_20148_();
        ItemStack stack = player.m_21205_();

        // World-restart reset: a rewound server clock means a fresh world — clear
        // every stale map so state from a prior world can't leak into a restarted one.
        if (now < lastServerTick) {
            shootCooldownEndTicks.clear();
            sweepCooldownEndTicks.clear();
            summonCooldownEndTicks.clear();
            calamityReadySent.clear();
            bufferedLeftClickEnd.clear();
            bufferedSummonClickEnd.clear();
            slashHitCount.clear();
            slashHitLastTick.clear();
            activeSlash.clear();
        }
        lastServerTick = now;

        // Buffered left click (slash sweep / spear throw).
        Integer leftEnd = bufferedLeftClickEnd.get(uid);
        if (leftEnd != null) {
            // The window includes the end tick. A click buffered at tick 100 gets end 104 and can
            // fire on ticks 100 to 104, then is dropped on tick 105.
            if (now > leftEnd) {
                bufferedLeftClickEnd.remove(uid);
            } else if (leftClickReady(player)) {
                // The entry is removed before the click is replayed because triggerSlashSweep may
                // store a fresh buffer entry. Removing it afterwards would erase that new entry.
                bufferedLeftClickEnd.remove(uid);
                if (!CalamitousCollapseItem.triggerSlashSweep(player, stack)) {
                    if (isShootReady(player)) {
                        CalamitousCollapseItem.throwProjectile(player, stack);
                    }
                }
            }
        }

        // Buffered right click (summon).
        Integer summonEnd = bufferedSummonClickEnd.get(uid);
        if (summonEnd != null) {
            if (now > summonEnd) {
                bufferedSummonClickEnd.remove(uid);
            } else if (summonReady(player)) {
                // This is removed first for the same reason: onRightClick can buffer again.
                bufferedSummonClickEnd.remove(uid);
                CalamitousCollapseItem.onRightClick(player, stack);
            }
        }
    }

    /** True while a left click would commit (sweep or spear throw) right now
     *  rather than be buffered. Mirrors the branches of triggerSlashSweep. */
    private static boolean leftClickReady(Player player) {
        CalamitousSlashEntity slash = activeSlash.get(player.m_20148_());
        if (slash == null || slash.m_213877_()) {
            // No active slash → the left-click throws the spear.
            return isShootReady(player);
        }
        // Slash active: locked inside a live sweep / transition or the sweep cooldown.
        if (slash.isAnimating() || slash.isTransitioning()) return false;
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            Integer cdEnd = sweepCooldownEndTicks.get(player.m_20148_());
            return cdEnd == null || serverLevel.m_7654_().m_129921_() >= cdEnd;
        }
        return true;
    }

    /** True when a right click would summon right now. False while a slash is
     *  live or the summon cooldown runs. */
    private static boolean summonReady(Player player) {
        // A live slash gates summoning (matches onRightClick).
        CalamitousSlashEntity slash = activeSlash.get(player.m_20148_());
        if (slash != null && !slash.m_213877_()) return false;
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            Integer cdEnd = summonCooldownEndTicks.get(player.m_20148_());
            return cdEnd == null || serverLevel.m_7654_().m_129921_() >= cdEnd;
        }
        return true;
    }

    /** Drop any buffered click for this player. */
    public static void clearInputBuffer(Player player) {
        bufferedLeftClickEnd.remove(player.m_20148_());
        bufferedSummonClickEnd.remove(player.m_20148_());
    }

    /**
     * Slash hit on a target: clears the sweep cooldown, makes every spear stuck
     * in the target fly off, and if any did, spawns a bolt out of the target and
     * deals bonus damage per spear.
     */
    public static void onSlashStuckTargetHit(Player player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        // A stuck-target hit clears the sweep cooldown whether or not any spears flew off.
        sweepCooldownEndTicks.remove(player.m_20148_());

        int count = CalamitousProjectileEntity.flyOffAllStuck(target, player);
        if (count > 0) {
            // Bolt pointing away from the player's waist through the target.
            Vec3 center = target.m_20191_().m_82399_();
            Vec3 waist = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0);
            Vec3 away = center.m_82546_(waist);
            // The look vector is the fallback when the target centre sits on the waist point, to
            // avoid normalising a zero vector.
            away = away.m_82556_() < 1e-8 ? player.m_20154_() : away.m_82541_();
            serverLevel.m_7967_(new CalamitousBoltEntity(serverLevel,
                    center.m_82549_(away.m_82490_(KNOCKOUT_BOLT_BEHIND)),
                    away, serverLevel.f_46441_.m_188505_(),
                    KNOCKOUT_BOLT_LENGTH, true));
            // Reset invulnerability frames so the bonus hit lands; bonus per spear.
            target.f_19802_ = 0;
            // Invulnerability ticks were zeroed just above so this second hit is not absorbed. For
            // example, damage 12 × ratio 0.5 × 3 spears = 18.
            target.m_6469_(player.m_269291_().m_269075_(player),
                    currentWeaponDamage(player)
                            * ToastsWeaponsConfig.CALAMITOUS_STUCK_BONUS_DAMAGE_RATIO.get().floatValue()
                            * count);
        }
    }

    /**
     * Called when a slash sweep finishes.
     *   • Refreshed or slashes remaining → the phantom persists and the sweep
     *     cooldown is cleared.
     *   • Otherwise → camera shake, sweep cooldown, summon cooldown after the
     *     transition plus cooldown, and a mark on the nearest damaged target if
     *     anything was hit.
     */
    public static void onSlashSweepFinished(Player player, CalamitousSlashEntity slash,
                                             int hits, java.util.List<LivingEntity> damaged,
                                             boolean refreshed) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        int serverTick = serverLevel.m_7654_().m_129921_();
        double speedScale = slashSpeedScale(player);

        // While the phantom persists, neither the sweep nor the summon cooldown starts.
        boolean keepPhantom = refreshed || slash.getRemainingSlashes() > 0;
        slash.setPersistAfterSweep(keepPhantom);
        if (keepPhantom) {
            // Combo continues: the next left-click can fire the next slash.
            sweepCooldownEndTicks.remove(player.m_20148_());
            return;
        }

        // The chain is over without a refresh: camera shake fires.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new CameraShakePacket(SLASH_END_SHAKE_STRENGTH, SLASH_END_SHAKE_TICKS));
        }

        // Sweep (left-click) cooldown, scaled by effective attack speed.
        int cooldownTicks = (int)(20.0
                * ToastsWeaponsConfig.CALAMITOUS_SLASH_COOLDOWN_SECONDS.get()
                / speedScale);
        sweepCooldownEndTicks.put(player.m_20148_(), serverTick + cooldownTicks);

        // Summon (right-click) cooldown ends after the transition + cooldown.
        int transitionTicks = Math.max(1,
                (int)Math.round(CalamitousSlashEntity.TRANSITION_TICKS / speedScale));
        // The summon cooldown always outlasts the sweep cooldown, by the scaled transition.
        summonCooldownEndTicks.put(player.m_20148_(), serverTick + transitionTicks + cooldownTicks);

        if (hits > 0) {
            spawnMarkOnNearest(serverLevel, player, damaged);
        }
    }

    /** Spawns a mark on the still-alive target in the sweep's damaged list
     *  that is closest to the player's waist. */
    private static void spawnMarkOnNearest(ServerLevel serverLevel, Player player,
                                            java.util.List<LivingEntity> targets) {
        Vec3 waist = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0);
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (LivingEntity le : targets) {
            // Targets that were killed by the sweep are skipped. If none survive, no mark is
            // spawned.
            if (le == null || !le.m_6084_()) continue;
            // Squared distances are enough to compare, so no square root is taken.
            double d = le.m_20238_(waist);
            if (d < nearestDistSq) { nearestDistSq = d; nearest = le; }
        }
        if (nearest == null) return;

        // The mark sits at three quarters of the target's height.
        Vec3 markPos = nearest.m_20182_().m_82520_(0, nearest.m_20206_() * 0.75, 0);
        CalamitousMarkEntity mark = new CalamitousMarkEntity(serverLevel, markPos, player.m_20148_());
        mark.setTarget(nearest);
        serverLevel.m_7967_(mark);
    }

    /** Returns the player's current melee attack damage including enchantments. */
    private static float currentWeaponDamage(Player player) {
        float attrDamage = (float) player.m_21133_(Attributes.f_22281_);
        // The enchantment bonus is taken for the main-hand stack against a fixed mob type, not the
        // real target's type.
        float enchDamage = EnchantmentHelper.m_44833_(
                player.m_21205_(), MobType.f_21640_);
        return attrDamage + enchDamage;
    }

    /**
     * Removes the player's tracked phantom so a later right-click can spawn a
     * fresh one. Resets the hit combo and input buffer, and if a phantom was
     * tracked, discards it and starts the summon cooldown.
     */
    public static void removePhantom(Player player) {
        UUID uid = player.m_20148_();
        // The collapse is over: reset the hit-combo counter so the next
        // engagement starts at the first-hit sound.
        slashHitCount.remove(uid);
        slashHitLastTick.remove(uid);
        // No phantom = nothing to buffer for.
        clearInputBuffer(player);
        // Without a tracked phantom, no summon cooldown is started; only the combo and buffers are
        // reset.
        if (!activeSlash.containsKey(uid)) return;
        CalamitousSlashEntity slash = activeSlash.remove(uid);
        if (slash != null && !slash.m_213877_()) slash.m_146870_();

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            int serverTick = serverLevel.m_7654_().m_129921_();
            // Summon cooldown starts now (standard length).
            int summonTicks = (int)(20.0 * ToastsWeaponsConfig.CALAMITOUS_SLASH_COOLDOWN_SECONDS.get());
            summonCooldownEndTicks.put(uid, serverTick + summonTicks);
        }
    }

    /** Renders the item with the custom aura renderer. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CalamitousAuraRenderer.get();
            }
        });
    }

    /**
     * Despawns any CalamitousSlashEntity that has no corresponding entry in the
     * activeSlash map — i.e., orphaned phantoms left over from broken state.
     */
    public static void purgeOrphanPhantoms(ServerLevel serverLevel) {
        // Bounding box wide enough to cover the whole world.
        java.util.List<CalamitousSlashEntity> phantoms = serverLevel.m_45976_(CalamitousSlashEntity.class,
                AABB.m_165882_(new Vec3(0, 0, 0), 60_000_000, 60_000_000, 60_000_000));
        // Slashes from every owner in this level are scanned, so this costs one pass over all of
        // them.
        for (CalamitousSlashEntity slash : phantoms) {
            // Replay-only slashes are deliberately absent from activeSlash and
            // must not be swept here.
            if (slash.isReplayOnly()) continue;
            UUID owner = slash.getOwnerUUID();
            // Ownership is checked by identity, not just by owner UUID. A slash whose owner has
            // since registered a different slash is discarded.
            boolean owned = (owner != null && activeSlash.get(owner) == slash);
            if (!owned) {
                slash.m_146870_();
            }
        }
    }
}
