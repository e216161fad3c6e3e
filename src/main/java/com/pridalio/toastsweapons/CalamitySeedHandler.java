/*
 * When a player carrying the calamity seed hurts something, a mark entity is placed on the nearest
 * hittable living entity near them, carrying that hit's damage. Two in-memory maps keyed by player
 * UUID gate this. One holds the player's last mark; the other holds the game time when the next
 * mark is allowed, which is set at placement and announced to the client. runSuppressed raises a
 * static flag that makes onLivingHurt ignore every hurt caused while its action runs. clearPlayer
 * drops both map entries for one player.
 */
package com.pridalio.toastsweapons;

import com.pridalio.toastsweapons.config.CalamitySeedConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.entity.CalamitySeedMarkEntity;
import com.pridalio.toastsweapons.networking.CalamitySeedChargePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 灾厄之种：携带时攻击会在附近最近的可攻击目标上附加标记（见 {@link CalamitySeedMarkEntity}）；
 * 标记存在期间或充能未完成时不再附加，挥击为普通攻击．
 * 充能时长见 {@link CalamitySeedConfig}（由服务端推送给客户端显示）．
 */
public final class CalamitySeedHandler {

    private static boolean applyingExplosion;
    /**
     * Holds each player's last placed mark. Entries stay after the mark ends, so canMark checks
     * the entity itself.
     */
    private static final Map<UUID, CalamitySeedMarkEntity> ACTIVE_MARK = new HashMap<>();
    /** 下次可附加标记的世界时刻（level.getGameTime）；缺省 = 立即可用．*/
    private static final Map<UUID, Long> NEXT_MARK_TICK = new HashMap<>();

    private CalamitySeedHandler() {}

    /**
     * 在执行 action 期间压制本监听器，防止爆炸伤害再次触发标记．
     */
    public static void runSuppressed(Runnable action) {
        boolean prev = applyingExplosion;
        applyingExplosion = true;
        try {
            action.run();
        } finally {
            // Restoring the previous value instead of false keeps an outer runSuppressed active
            // when calls nest. The finally block restores it even if the action throws.
            applyingExplosion = prev;
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (applyingExplosion) return;
        if (event.isCanceled()) return;
        if (!CalamitySeedConfig.ENABLE.get()) return;

        LivingEntity target = event.getEntity();
        // Null when the hurt cannot be traced back to a server player.
        ServerPlayer player = CoreTrigger.playerAttacker(event, target);
        if (player == null) return;
        if (!carriesSeed(player)) return;

        // 冷却中：不附加标记，普通挥击
        if (!canMark(player)) return;

        // The mark can land on a different entity than the one struck; the struck target is used
        // only when the search finds nothing.
        LivingEntity mark = pickNearestEnemy(player, target);
        if (mark == null) return;

        applyMark(player, mark, event.getAmount());
    }

    // ============================== 标记冷却 ==============================

    /** 是否可附加标记：无活跃标记且已过冷却．*/
    public static boolean canMark(ServerPlayer player) {
        CalamitySeedMarkEntity active = ACTIVE_MARK.get(player.m_20148_());
        // A stored mark that passes both entity checks blocks new marks, whatever the charge time
        // says.
        if (active != null && !active.m_213877_() && active.m_6084_()) return false;
        long now = player.m_284548_().m_46467_();
        Long next = NEXT_MARK_TICK.get(player.m_20148_());
        // No entry means the player never marked or was cleared, so they are ready. The boundary
        // tick itself counts as ready.
        return next == null || now >= next;
    }

    /** 距离可附加标记还剩多少 tick（0 = 立即可用）．*/
    public static int chargeRemainingTicks(ServerPlayer player) {
        Long next = NEXT_MARK_TICK.get(player.m_20148_());
        if (next == null) return 0;
        long left = next - player.m_284548_().m_46467_();
        // A charge that has already passed gives a negative value, which clamps to 0. The entry is
        // not removed here.
        return (int) Math.max(0L, left);
    }

    private static int chargeTicks() {
        // Example: 2.5 s gives 50 ticks. A negative config value gives a negative count, so the
        // next-mark time is already past and marking is ready at once.
        return (int) Math.round(CalamitySeedConfig.CHARGE_SECONDS.get() * 20.0);
    }

    public static void clearPlayer(Player player) {
        if (player == null) return;
        ACTIVE_MARK.remove(player.m_20148_());
        NEXT_MARK_TICK.remove(player.m_20148_());
    }

    public static boolean carriesSeed(Player player) {
        return CoreTrigger.isCarried(player, toastsweapons.CALAMITY_SEED.get());
    }

    // ============================== 目标选择 / 标记实体 ==============================

    private static LivingEntity pickNearestEnemy(ServerPlayer player, LivingEntity directTarget) {
        double radius = CalamitySeedConfig.SEARCH_RADIUS.get();
        // Candidates are living entities in a box around the player that pass
        // ProjectileTrackingUtil.isHittable.
        List<LivingEntity> candidates = player.m_284548_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                e -> ProjectileTrackingUtil.isHittable(e, player));

        LivingEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            double dist = e.m_20280_(player);
            // Strict less-than keeps the earlier candidate when two are equally close.
            if (dist < bestDistSqr) {
                bestDistSqr = dist;
                best = e;
            }
        }
        return best != null ? best : directTarget;
    }

    private static void applyMark(ServerPlayer player, LivingEntity target, float hitDamage) {
        ServerLevel level = player.m_284548_();
        CalamitySeedMarkEntity mark = new CalamitySeedMarkEntity(level, player);
        mark.setTarget(target);
        mark.setHitDamage(hitDamage);
        level.m_7967_(mark);
        // Replaces this player's previous entry; the old mark entity is left as it is.
        ACTIVE_MARK.put(player.m_20148_(), mark);
        // 冷却自附加标记起算，服务端权威；同步给客户端供 HUD 显示
        NEXT_MARK_TICK.put(player.m_20148_(), level.m_46467_() + chargeTicks());
        // The client receives the full charge length, not a remaining time.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CalamitySeedChargePacket(chargeTicks()));
    }

    /** 当前是否处于 {@link #runSuppressed} 执行期间．*/
    public static boolean isApplyingExplosion() {
        return applyingExplosion;
    }

    /** 实体是否为灾厄之种标记实体．*/
    public static boolean isMarkEntity(Entity entity) {
        return entity instanceof CalamitySeedMarkEntity;
    }
}
