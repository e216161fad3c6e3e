/*
 * Builds a per-player charge while Hell Tears is carried and spends it on the next hit. Each
 * server-side end-of-tick adds one tick of charge up to the configured need. The client is sent a
 * packet only when the whole-second count changes. When a full charge exists, onLivingHurt resets
 * it to zero, syncs, boosts the hit and takes health from the attacker. Charge is kept while the
 * weapon is not carried and is dropped only by a strike or by clearPlayer.
 */
package com.pridalio.toastsweapons;

import com.pridalio.toastsweapons.config.HellTearsConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.networking.HellTearsChargePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Hell Tears：携带时随时间蓄力，蓄满后下一次攻击造成额外伤害，
 * 并消耗自身一部分最大生命值，即蓄力打击。
 */
public final class HellTearsHandler {
    /**
     * Charge ticks per player UUID, capped at needTicks().
     */
    private static final Map<UUID, Integer> CHARGE_TICKS = new HashMap<>();
    /**
     * The last whole-second value sent to each player, used to suppress packets that would repeat
     * it.
     */
    private static final Map<UUID, Integer> SYNCED_SECONDS = new HashMap<>();

    private HellTearsHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player.m_9236_().f_46443_) {
            return;
        }

        if (!HellTearsConfig.ENABLE.get()) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!CoreTrigger.isCarried(player, toastsweapons.HELL_TEARS.get())) {
            return;
        }

        int need = needTicks();
        int current = CHARGE_TICKS.getOrDefault(player.m_20148_(), 0);
        // A full charge stops both counting and sending until it is spent.
        if (current >= need) {
            return;
        }
        int ticks = Math.min(need, current + 1);
        CHARGE_TICKS.put(player.m_20148_(), ticks);

        // 仅在整秒数变化时同步给客户端
        int seconds = ticks / 20;
        Integer synced = SYNCED_SECONDS.get(player.m_20148_());
        // A missing entry forces the first sync. Going from 19 to 20 ticks changes seconds from 0
        // to 1 and sends a packet.
        if (synced == null || synced != seconds) {
            syncCharge(player, ticks, need);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }

        if (!HellTearsConfig.ENABLE.get()) {
            return;
        }

        LivingEntity victim = event.getEntity();
        ServerPlayer player = CoreTrigger.playerAttacker(event, victim);
        if (player == null) {
            return;
        }
        if (!CoreTrigger.isCarried(player, toastsweapons.HELL_TEARS.get())) {
            return;
        }

        int need = needTicks();
        if (CHARGE_TICKS.getOrDefault(player.m_20148_(), 0) < need) {
            return;
        }

        // The charge is reset before the hit is modified. The sync also records 0 seconds, so the
        // next tick (1 tick, still 0 seconds) sends nothing.
        CHARGE_TICKS.put(player.m_20148_(), 0);
        syncCharge(player, 0, need);
        unleashChargedStrike(player, victim, event);
    }

    private static int needTicks() {
        // Clamped to at least one tick, e.g. 2.5 s gives 50 ticks and 0 s gives 1.
        return Math.max(1, (int) Math.round(HellTearsConfig.CHARGE_SECONDS.get() * 20.0D));
    }

    private static void syncCharge(ServerPlayer player, int ticks, int need) {
        SYNCED_SECONDS.put(player.m_20148_(), ticks / 20);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new HellTearsChargePacket(ticks, need));
    }

    private static void unleashChargedStrike(ServerPlayer player, LivingEntity victim, LivingHurtEvent event) {
        double bonus = HellTearsConfig.CHARGED_DAMAGE_BONUS.get();

        if (bonus > 0.0D) {
            // A bonus of 0.5 turns an 8-damage hit into 12.
            event.setAmount((float) (event.getAmount() * (1.0D + bonus)));
        }

        double costRatio = HellTearsConfig.HEALTH_COST_RATIO.get();
        if (costRatio > 0.0D) {
            // The cost is a share of max health, e.g. 20 × 0.25 = 5. Health never drops below 1,
            // so health 4 becomes 1 rather than -1.
            float cost = (float) (player.m_21233_() * costRatio);
            player.m_21153_(Math.max(1.0F, player.m_21223_() - cost));
        }

        player.m_284548_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                toastsweapons.MEATY_SLASH_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.85F);

    }

    /**
     * Drops both the charge and the sync record, so the next charging tick sends a packet again.
     */
    public static void clearPlayer(Player player) {
        if (player == null) {
            return;
        }
        CHARGE_TICKS.remove(player.m_20148_());
        SYNCED_SECONDS.remove(player.m_20148_());
    }
}
