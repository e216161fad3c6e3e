/*
 * When a player carrying the cosmos scourge damages a target, a ring of thunder projectiles is
 * fired at it, and the trigger then waits out a cooldown counted in server ticks. Two in-memory
 * maps keyed by player UUID hold each cooldown end and the last remaining value sent to that
 * client. tryFire writes the end, and syncCooldown sends a packet only when the remaining value
 * has changed. serverTick sends a final update when a cooldown runs out and wipes both maps if the
 * server tick counter goes backwards. Hurts dealt by the thunder itself are skipped, so one volley
 * cannot start another.
 */
package com.pridalio.toastsweapons;

import com.pridalio.toastsweapons.config.CosmosScourgeConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.entity.CosmosThunderEntity;
import com.pridalio.toastsweapons.networking.CosmosScourgeCooldownPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 宇宙天罚 {@code cosmos_scourge}：携带者攻击造成伤害时，向目标发射一轮怒雷；
 * 冷却由服务端计时，并同步给客户端 HUD。
 */
public final class CosmosScourgeHandler {

    /** 下次可触发的服务器 tick（含）。服务端权威，不持久化。 */
    private static final Map<UUID, Integer> COOLDOWN_END = new HashMap<>();
    /** 最近一次下发给客户端的剩余冷却，用于去重以避免重复下发。 */
    private static final Map<UUID, Integer> SYNCED_REMAINING = new HashMap<>();

    /**
     * Set to -1 before the first serverTick call, so that first call never looks like a rollback.
     */
    private static int lastServerTick = -1;

    private CosmosScourgeHandler() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        if (!CosmosScourgeConfig.ENABLE.get()) return;
        // 怒雷自身造成的伤害不再触发二次怒雷
        if (CosmosThunderEntity.isInsideThunderHit()) return;

        LivingEntity target = event.getEntity();
        // 从伤害来源还原出攻击者玩家，再判断是否携带。
        ServerPlayer player = CoreTrigger.playerAttacker(event, target);
        if (player == null) return;
        if (!CoreTrigger.isCarried(player, toastsweapons.COSMOS_SCOURGE.get())) return;

        tryFire(player, target);
    }

    private static void tryFire(ServerPlayer player, LivingEntity target) {
        // A null target, or one that fails the entity check, does nothing and leaves the cooldown
        // untouched.
        if (target == null || !target.m_6084_()) return;

        if (cooldownRemaining(player) > 0) return;
        int cd = cooldownTicks();
        // With no cooldown configured nothing is stored, so every qualifying hit fires.
        if (cd > 0) {
            COOLDOWN_END.put(player.m_20148_(),
                    player.m_284548_().m_7654_().m_129921_() + cd);
        }
        spawnThunders(player, target);
        // 触发后把新的冷却同步给客户端
        syncCooldown(player);
    }

    private static void spawnThunders(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        // At least one projectile is always fired, even if the count is configured to 0 or less.
        // Negative damage ratios become 0.
        int count = Math.max(1, CosmosScourgeConfig.THUNDER_COUNT.get());
        double damageRatio = Math.max(0.0, CosmosScourgeConfig.THUNDER_DAMAGE_RATIO.get());
        Vec3 origin = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0)
                .m_82549_(player.m_20154_().m_82490_(0.5));
        // 全部怒雷共用同一个锁定点：目标包围框中心。
        Vec3 aim = target.m_20191_().m_82399_();
        for (int i = 0; i < count; i++) {
            // Angles are spread evenly around the player's yaw, offset by half a step. With count
            // 4 and yaw 0 they are 45, 135, 225 and 315 degrees, so none points straight along the
            // yaw.
            double yaw = Math.toRadians(player.m_146908_() + 180.0 / count + 360.0 * i / count);
            // Each direction gets a small upward part of 0.12 before normalizing. Every projectile
            // is also handed the same aim point.
            Vec3 direction = new Vec3(-Math.sin(yaw), 0.12, Math.cos(yaw)).m_82541_();
            CosmosThunderEntity thunder = new CosmosThunderEntity(level, player, origin, direction);
            thunder.setItem(new ItemStack(toastsweapons.COSMOS_THUNDER_ITEM.get()));
            thunder.setDamageRatio(damageRatio);
            thunder.setForcedAimPoint(aim);
            level.m_7967_(thunder);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                toastsweapons.PHANTOM_PHOENIX_SOUND.get(), SoundSource.PLAYERS, 0.8F, 1.15F);
    }

    // ============================== 冷却同步 ==============================

    /** 冷却最大值（tick）；配置 <=0 表示无冷却。 */
    public static int cooldownTicks() {
        return Math.max(0, (int) Math.round(20.0 * CosmosScourgeConfig.COOLDOWN_SECONDS.get()));
    }

    /** 距可触发的剩余 tick（0 即 ready）。 */
    public static int cooldownRemaining(ServerPlayer player) {
        if (player == null) return 0;
        Integer end = COOLDOWN_END.get(player.m_20148_());
        if (end == null) return 0;
        // Measured against the server tick counter, the same clock that tryFire and serverTick
        // use.
        int remaining = end - player.m_284548_().m_7654_().m_129921_();
        if (remaining <= 0) {
            // Expired entries are removed when read, so serverTick stops scanning once the map
            // empties.
            COOLDOWN_END.remove(player.m_20148_());
            return 0;
        }
        return remaining;
    }

    /** 把当前（最大值,剩余）推给客户端 HUD。仅在剩余值变化时才发。 */
    public static void syncCooldown(ServerPlayer player) {
        if (player == null) return;
        int remaining = cooldownRemaining(player);
        Integer last = SYNCED_REMAINING.get(player.m_20148_());
        // Deduplicates packets: two calls that both see remaining 0 send only one.
        if (last != null && last == remaining) return;
        SYNCED_REMAINING.put(player.m_20148_(), remaining);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CosmosScourgeCooldownPacket(cooldownTicks(), remaining));
    }

    /** 清理该玩家的冷却状态。 */
    public static void clearPlayer(Player player) {
        if (player == null) return;
        COOLDOWN_END.remove(player.m_20148_());
        SYNCED_REMAINING.remove(player.m_20148_());
    }

    /** 服务器 tick 计数倒退时清空全部冷却记录。 */
    public static void serverTick(MinecraftServer server) {
        int now = server.m_129921_();
        // A lower count than last time means the counter restarted, so stored ends would point far
        // ahead. All of them are dropped instead.
        if (now < lastServerTick) {
            COOLDOWN_END.clear();
            SYNCED_REMAINING.clear();
        }
        lastServerTick = now;
        // 冷却自然到期的在线玩家推送一次同步
        if (COOLDOWN_END.isEmpty()) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Integer end = COOLDOWN_END.get(player.m_20148_());
            // Removing the entry first makes syncCooldown read 0, so the client gets a ready
            // update on the tick the cooldown ends.
            if (end != null && now >= end) {
                COOLDOWN_END.remove(player.m_20148_());
                syncCooldown(player);
            }
        }
    }
}
