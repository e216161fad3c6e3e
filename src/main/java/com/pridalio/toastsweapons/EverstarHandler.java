/*
 * Handles Everstar's night-time follow-up attack. On each living-hurt event it checks that a
 * player attacker carries the weapon, that it is night in the player's level, and that the
 * player's cooldown has ended. It then fires a starry sub-projectile carrying a configured share
 * of the hit's damage. Cooldown end ticks are stored per player UUID and compared with the server
 * tick counter. serverTick must run every tick so that a backwards jump in that counter wipes
 * them, and clearPlayer drops one player's entry.
 */
package com.pridalio.toastsweapons;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.config.EverstarConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.core.EverstarRitual;
import com.pridalio.toastsweapons.entity.StarrySubProjectileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 长明之星：携带该武器的玩家在夜晚造成伤害时，
 * 会召唤一枚星夜子射弹（{@link StarrySubProjectileEntity}）飞向目标，
 * 其伤害按原伤害的配置比例折算，并受冷却限制。
 */
public final class EverstarHandler {
    /**
     * Maps each player's UUID to the absolute server tick at which that player's cooldown ends. An
     * expired entry is removed lazily by cooldownRemaining, or earlier by serverTick or
     * clearPlayer.
     */
    private static final Map<UUID, Integer> COOLDOWN_END = new HashMap<>();
    /**
     * Starts at -1 so that the first serverTick call can never see a rollback.
     */
    private static int lastServerTick = -1;

    private EverstarHandler() {
    }

    /**
     * Converts the configured seconds to ticks, rounds, and clamps at zero, e.g. 1.5 s gives 30
     * ticks. A setting of zero or below disables the cooldown.
     */
    public static int cooldownTicks() {
        return Math.max(0, (int) Math.round(20.0D * EverstarConfig.COOLDOWN_SECONDS.get()));
    }

    public static int cooldownRemaining(ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        Integer end = COOLDOWN_END.get(player.m_20148_());
        if (end == null) {
            return 0;
        }
        // Counts the ticks left until the stored end tick. An expired entry is removed here so the
        // map does not keep players whose cooldown is over.
        int remaining = end - player.m_284548_().m_7654_().m_129921_();
        if (remaining <= 0) {
            COOLDOWN_END.remove(player.m_20148_());
            return 0;
        }
        return remaining;
    }

    public static void serverTick(MinecraftServer server) {
        int now = server.m_129921_();
        // 服务器 tick 计数回退（如重启）时，旧的冷却结束时刻失效
        if (now < lastServerTick) {
            COOLDOWN_END.clear();
        }
        lastServerTick = now;
    }

    public static void clearPlayer(Player player) {
        if (player == null) {
            return;
        }
        COOLDOWN_END.remove(player.m_20148_());
    }

    public static boolean isNight(Level level) {
        if (level == null) {
            return false;
        }
        // A level whose dimension type returns true here never counts as night.
        if (level.m_6042_().m_63967_()) {
            return false;
        }
        // Day time wraps every 24000 ticks and night is the 13000–22999 window, e.g. 37000 becomes
        // 13000 and counts as night.
        long time = level.m_46468_() % 24000L;
        return time >= 13000L && time < 23000L;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }

        if (!EverstarConfig.ENABLE.get()) {
            return;
        }

        // 星夜伤害本身不再触发子射弹，避免连锁召唤
        boolean insideStarry = EverstarRitual.isInsideStarryNightDamage();

        LivingEntity victim = event.getEntity();
        ServerPlayer player = CoreTrigger.playerAttacker(event, victim);

        if (player != null) {
            boolean carried = CoreTrigger.isCarried(player, toastsweapons.EVERSTAR.get());
            // Logged before the starry-damage check, so hits from the sub-projectile itself still
            // appear in debug output.
            LogUtils.getLogger().debug("[ToastsWeapons] everstar_trigger 玩家={} 目标={} 携带长明之星={} 夜晚={} 星夜伤害中={} 原伤害={}",
                    player.m_36316_().getName(), victim.m_7755_().getString(),
                    carried, isNight(player.m_9236_()), insideStarry, event.getAmount());
        }

        if (insideStarry) {
            return;
        }

        if (player == null) {
            return;
        }
        if (!CoreTrigger.isCarried(player, toastsweapons.EVERSTAR.get())) {
            return;
        }
        if (!isNight(player.m_9236_())) {
            return;
        }

        // 冷却：仅在冷却结束后才召唤子射弹
        int cooldown = cooldownTicks();
        // Only checked when a cooldown is configured; cooldownRemaining also clears an expired
        // entry.
        if (cooldown > 0 && cooldownRemaining(player) > 0) {
            return;
        }

        // e.g. a 10-damage hit with a ratio of 0.5 gives a 5-damage sub-projectile. A ratio of
        // zero or below stops here.
        double amount = event.getAmount() * EverstarConfig.NIGHT_SUB_DAMAGE_RATIO.get();
        if (amount <= 0.0D) {
            return;
        }
        LogUtils.getLogger().debug("[ToastsWeapons] everstar_trigger 召唤子射弹 玩家={} 伤害={}",
                player.m_36316_().getName(), amount);
        spawnCuttingSub(player, victim, (float) amount);
        // The cooldown starts only once a spawn has been attempted, counting from the current
        // server tick.
        if (cooldown > 0) {
            COOLDOWN_END.put(player.m_20148_(), player.m_284548_().m_7654_().m_129921_() + cooldown);
        }
    }

    /**
     * 生成星夜子射弹（{@link StarrySubProjectileEntity}）：随机选择明/暗形态，
     * 从玩家前方朝目标包围盒中心发射。
     */
    private static void spawnCuttingSub(ServerPlayer player, LivingEntity victim, float damage) {
        // Spawning needs a server level; on any other level nothing spawns, but the caller still
        // sets the cooldown.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The start point is raised by 0.6 of one player dimension and pushed 0.4 along the player
        // vector that also serves as the fallback direction. The target is the centre of the
        // victim's bounding box.
        Vec3 from = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D)
                .m_82549_(player.m_20154_().m_82490_(0.4D));
        Vec3 to = victim.m_20191_().m_82399_();
        Vec3 dir = to.m_82546_(from);
        // When the start and target nearly coincide, the offset has no usable direction, so the
        // player's own vector is used instead.
        if (dir.m_82556_() < 1.0e-8D) {
            dir = player.m_20154_();
        }
        dir = dir.m_82541_();

        // One random flag picks both the light or dark form and the matching item stack set on the
        // projectile.
        boolean isLight = player.m_217043_().m_188499_();
        StarrySubProjectileEntity sub = new StarrySubProjectileEntity(serverLevel, player,
                from.f_82479_, from.f_82480_, from.f_82481_, dir.f_82479_, dir.f_82480_, dir.f_82481_, isLight);
        sub.setItem(new ItemStack(isLight ? toastsweapons.STARRY_LIGHT_ITEM.get()
                : toastsweapons.STARRY_DARK_ITEM.get()));
        // The damage passed in replaces the projectile's own damage.
        sub.setDamageOverride(damage);
        serverLevel.m_7967_(sub);
    }

}
