/*
 * When a server player carrying the angels ring takes a lethal hit, the hit is cancelled, the
 * player is healed from their rage and adrenaline bars, those bars are emptied, and a cooldown
 * starts. The cooldown end is an absolute world game time stored in the player's persistent NBT,
 * so it survives a relog. onLivingDamage reads and writes that time. The remaining ticks are
 * pushed to the client after each trigger, and again on login while the cooldown is still running.
 */
package com.pridalio.toastsweapons;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.config.AngelsRingConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.networking.AngelsRingCooldownPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 天使之圈：携带时受到致死伤害会抵消本次伤害、清空怒气/肾上腺素条，并按条的比例回复生命，之后进入冷却。
 * 开关/倍率/CD 时长见 {@link AngelsRingConfig}，未开启时本监听器不对任何伤害生效。
 */
public final class AngelsRingHandler {

    /** 冷却结束时刻（世界游戏时间），存于玩家持久化 NBT。 */
    private static final String NBT_COOLDOWN_END = "toastsweapons_angels_ring_cooldown_end";

    private AngelsRingHandler() {}

    // ============================== 致死抵消 ==============================

    @SuppressWarnings("deprecation")
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.isCanceled()) return;
        if (!AngelsRingConfig.ENABLE.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!CoreTrigger.isCarried(player, toastsweapons.ANGELS_RING.get())) return;
        // A hit counts as lethal when it reaches current health: 6 damage at 6 health triggers,
        // 5.9 does not.
        if (event.getAmount() < player.m_21223_()) return;
        // CD 中：本次致死不抵消，正常扣血。
        if (cooldownRemaining(player) > 0) return;

        // 回血量按清条前的条位计算，顺序要先算再清。
        double maxHp = player.m_21233_();
        // Example: max health 20, rage fraction 0.5 with ratio 0.5, and an empty adrenaline bar
        // give 0.5 × 0.5 × 20 = 5 health.
        double healFromBars = RageAdrenalineHandler.rageFraction(player) * AngelsRingConfig.RAGE_HEAL_RATIO.get() * maxHp
                + RageAdrenalineHandler.adrenalineFraction(player) * AngelsRingConfig.ADRENALINE_HEAL_RATIO.get() * maxHp;
        // 回血不足 1 点时不抵消。
        if (healFromBars < 1.0) return;

        RageAdrenalineHandler.clearBars(player);
        // Setting the amount to zero rather than cancelling leaves the event running but removes
        // all damage; the heal below then adds to current health.
        event.setAmount(0.0F);
        player.m_5634_((float) healFromBars);
        // The cooldown must be written before the sync, because syncCooldown reads the remaining
        // time back from NBT.
        startCooldown(player);
        syncCooldown(player);

        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                30, 0.5, 0.8, 0.5, 0.4);
        LogUtils.getLogger().debug(
                "[ToastsWeapons] angels_ring 发动 玩家={} 回血={} 最大生命值={}",
                player.m_36316_().getName(), healFromBars, maxHp);
    }

    // ============================== CD（服务端权威 + 登录补推） ==============================

    private static int cooldownTicks() {
        // Converts seconds to ticks at 20 per second, so 90 s gives 1800. Negative config values
        // clamp to 0, which means no cooldown.
        return Math.max(0, (int) Math.round(20.0 * AngelsRingConfig.COOLDOWN_SECONDS.get()));
    }

    private static int cooldownRemaining(ServerPlayer player) {
        long end = player.getPersistentData().m_128454_(NBT_COOLDOWN_END);
        // A missing key reads as 0, so a player who never triggered the ring counts as ready.
        if (end <= 0L) return 0;
        long remaining = end - player.m_284548_().m_46467_();
        if (remaining <= 0L) {
            // Expired end times are removed when read, so stale timestamps do not stay in the NBT.
            player.getPersistentData().m_128473_(NBT_COOLDOWN_END);
            return 0;
        }
        // The clamp keeps a far-off end time from overflowing the int cast.
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    private static void startCooldown(ServerPlayer player) {
        int cd = cooldownTicks();
        if (cd <= 0) {
            // With no cooldown configured, any older end time is dropped and the ring is ready at
            // once.
            player.getPersistentData().m_128473_(NBT_COOLDOWN_END);
            return;
        }
        player.getPersistentData().m_128356_(NBT_COOLDOWN_END,
                player.m_284548_().m_46467_() + cd);
    }

    private static void syncCooldown(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AngelsRingCooldownPacket(cooldownTicks(), cooldownRemaining(player)));
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!AngelsRingConfig.ENABLE.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Sends only while a cooldown is running, so the client learns of one that outlasted a
        // logout.
        if (cooldownRemaining(player) > 0) syncCooldown(player);
    }
}
